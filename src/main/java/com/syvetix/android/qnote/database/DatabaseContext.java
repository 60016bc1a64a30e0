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
    /**
     * Static, so each new instance overwrites it; used only to build the internal /data/data
     * database path.
     */
    private static String packageName;
    private static String dataDirPath;
    /**
     * Recomputed on every getDatabasePath call, so it only reflects the latest name.
     */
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
        // The input channel is opened outside the try, but if opening dst throws, the finally
        // block still closes it; FileOutputStream truncates any existing dst.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            inChannel.close();
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Places the database in the app's private files folder, copying an existing
     * database there when that directory is first created (the one that older
     * versions kept on external storage, else the internal one), and falls back
     * to the internal database if that fails. Pictures stay on external storage.
     */
    @Override
    public File getDatabasePath(final String name) {
        // The internal database location serves both as a copy source and as the fallback path.
        File packagePath = new File("/data/data/" + packageName + "/databases/" + name);
        DebugLog.debug("DatabaseContext", "getDatabasePath packagePath=" + packagePath);

        File sdcard = Environment.getExternalStorageDirectory();
        String dbDir = getFilesDir().getAbsolutePath() + File.separator + "databases";
        // Ends with a separator, which is why "databases" is appended directly to it further down.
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

        // Migration happens only when the private folder is missing; once it exists, later calls
        // skip straight to using it, even if it is empty.
        if (!destDatabase.exists()) {
            if (destDatabase.mkdirs()) {
                File oldDatabase = new File(dataDirPath + "databases" + File.separator + name);
                // An older copy on external storage takes priority over the internal one, e.g.
                // data/com.syvetix.android.qnote/databases/notes on the sdcard.
                File source = oldDatabase.exists() ? oldDatabase : packagePath;
                if (source.exists()) {
                    DebugLog.debug("DatabaseContext", "NO private db. existing DB found! copy it to the private folder..... ");
                    try {
                        copyFile(source, new File(databasePath));
                        DebugLog.debug("DatabaseContext", "existing Db copied to the private folder.");
                    } catch (IOException e) {
                        DebugLog.debug("DatabaseContext", "Copy failed use internal db!");
                        // without the folder the next start copies again
                        new File(databasePath).delete();
                        // The private folder is removed so that the next call sees it missing and
                        // retries the copy.
                        destDatabase.delete();
                        databasePath = packagePath.getAbsolutePath();
                    }
                }
            } else {
                DebugLog.debug("DatabaseContext", "Unable to create private DB folder use internal DB.");
                databasePath = packagePath.getAbsolutePath();
            }
        }

        // Applied to every outcome, including the fallback, so name "notes" becomes
        // ".../databases/notes.db".
        if (!(databasePath.endsWith(".db"))) {
            databasePath += ".db";
        }

        DebugLog.debug("DatabaseContext", "getDatabasePath " + databasePath);

        File result = new File(databasePath);

        // Mainly covers the internal fallback path, whose databases folder may not exist yet.
        if (!(result.getParentFile().exists())) {
            result.getParentFile().mkdirs();
        }

        DebugLog.debug("DatabaseContext", "getDatabasePath(" + name + ") = " + result.getAbsolutePath());

        return result;

    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory) {

        // mode and factory are ignored, and the database opens with a null cursor factory at the
        // path computed above.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

        DebugLog.debug("DatabaseContext", "BOE openOrCreateDatabase(" + name + ",,) = " + result.getPath());

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(final String name, final int mode, final SQLiteDatabase.CursorFactory factory, final DatabaseErrorHandler errorHandler) {

        // errorHandler is ignored as well, so this overload behaves the same as the three-argument
        // one.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

        DebugLog.debug("DatabaseContext", "BOE2 openOrCreateDatabase(" + name + ",,) = " + result.getPath());

        return result;
    }
}
