package com.syvetix.android.qnote.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.syvetix.android.qnote.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseContext extends ContextWrapper {
    private static String packageName;
    private static String dataDirPath;
    private String databasePath;

    public DatabaseContext(final Context context) {
        super(context);
        packageName = context.getPackageName();

        DebugLog.debug("DatabaseContext", "constructor");
    }

    public static String getDataDirUri() {
        return "file://" + dataDirPath;
    }

    public static String getDataDirPath() {
        return dataDirPath;
    }

    /**
     * @param src
     *            source file
     * @param dst
     *            destination file
     */
    public void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        if (inChannel != null) {
            inChannel.close();
        }
        if (outChannel != null) {
            outChannel.close();
        }
    }

    /**
     * Places the database on external storage, copying an existing internal
     * database there when the external directory is first created, and falls
     * back to the internal database if that fails.
     */
    @Override
    public File getDatabasePath(final String name) {
        File package_path = new File("/data/data/" + packageName + "/databases/" + name);
        DebugLog.debug("DatabaseContext", "getDatabasePath package_path=" + package_path);

        File sdcard = Environment.getExternalStorageDirectory();
        String dbDir = sdcard.getAbsolutePath() + File.separator + "data" + File.separator + "com.syvetix.android.qnote"
                + File.separator + "databases";
        dataDirPath = sdcard.getAbsolutePath() + File.separator + "data" + File.separator + "com.syvetix.android.qnote"
                + File.separator;

        File dirStore = new File(dataDirPath);
        if (!(dirStore.exists())) {
            if (dirStore.mkdirs()) {
                DebugLog.debug("DatabaseContext", "created IMAGES Store " + dataDirPath);
            } else {
                DebugLog.error("DatabaseContext", "Unable tocreate IMAGES store" + dataDirPath);
            }

        }

        databasePath = dbDir + File.separator + name;

        File destDatabase = new File(dbDir);

        if (!destDatabase.exists()) {
            if (destDatabase.mkdirs()) {
                if (package_path.exists()) {
                    DebugLog.debug("DatabaseContext", "NO db on SDCARD. internal DB found! copy internal DB to SDCARD..... ");
                    try {
                        copyFile(package_path, new File(databasePath));
                        DebugLog.debug("DatabaseContext", "internal Db copied to external.");
                    } catch (IOException e) {
                        DebugLog.debug("DatabaseContext", "Copy failed use internal db!");
                        databasePath = package_path.getAbsolutePath();
                    }
                }
            } else {
                DebugLog.debug("DatabaseContext", "Unable to create external DB use internal DB.");
                databasePath = package_path.getAbsolutePath();
            }
        }

        if (!(databasePath.endsWith(".db"))) {
            databasePath += ".db";
        }

        DebugLog.debug("DatabaseContext", "getDatabasePath " + databasePath);

        File result = new File(databasePath);

        if (!(result.getParentFile().exists())) {
            result.getParentFile().mkdirs();
        }

        DebugLog.debug("DatabaseContext", "getDatabasePath(" + name + ") = " + result.getAbsolutePath());

        return result;

    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory) {

        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

        DebugLog.debug("DatabaseContext", "BOE openOrCreateDatabase(" + name + ",,) = " + result.getPath());

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory, final DatabaseErrorHandler errorHandler) {

        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

        DebugLog.debug("DatabaseContext", "BOE2 openOrCreateDatabase(" + name + ",,) = " + result.getPath());

        return result;
    }
}
