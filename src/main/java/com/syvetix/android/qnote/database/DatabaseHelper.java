/*
 * Creates and migrates the app's SQLite notes database through the framework's open-helper
 * lifecycle. A new file goes to onCreate, which builds every table at the current schema in one
 * pass. A file with a lower stored version goes to onUpgrade, which applies the private
 * upgradeFromN steps in ascending order from that version. Both paths must end at the same schema,
 * so a schema change needs a matching table or column in onCreate, a new upgrade step and a higher
 * DATABASE_VERSION. The get...Database overrides only add logging around the framework calls that
 * start this lifecycle.
 */
package com.syvetix.android.qnote.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvetix.android.qnote.util.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String LOGTAG = "QNoteDatabaseHelper";

	private static final String DATABASE_NAME = "notepad.db";

	/**
	 * The framework stores this number in the database file, and raising it makes the next open
	 * call onUpgrade with the old and new numbers; a file at 4 opened here gets onUpgrade(db, 4,
	 * 6).
	 */
	private static final int DATABASE_VERSION = 6;

	public DatabaseHelper(Context context) {
		// The framework receives a DatabaseContext wrapping the caller's context instead of the
		// context itself, so the database file is resolved through that wrapper; the null argument
		// selects the default cursor factory.
		super(new DatabaseContext(context), DATABASE_NAME,
				null, DATABASE_VERSION);
		DebugLog.debug(LOGTAG, "constructor");

	}

	/**
	 * Declared synchronized on this helper, so concurrent callers wait for one another here before
	 * the framework opens, creates or upgrades the database.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		DebugLog.debug(LOGTAG, "getReadableDatabase");
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		DebugLog.debug(LOGTAG, "getWritableDatabase");
		return super.getWritableDatabase();
	}

	/**
	 * Overriding with an empty body replaces the framework default, which throws, so a file whose
	 * stored version is above DATABASE_VERSION still opens with its schema untouched.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	/**
	 * Runs only when the file has no version yet; the framework wraps it in a transaction, so a
	 * failing statement rolls back every table created before it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		DebugLog.debug(LOGTAG,
				"onCreate: Bootstrapping database");
		
		//create note table
		String createNotesTable = "CREATE TABLE notes ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT,note TEXT,created INTEGER,"
				+ "modified INTEGER,"
				+ "closed INTEGER,"
				+ "deleted INTEGER,"
				+ "sync_date INTEGER,"
				+ "label_id INTEGER,"
				+ "folder_id INTEGER,"
				+ "notebook_id INTEGER,"
				+ "priority INTEGER,"
				+ "cur_pos INTEGER,"
				+ "pinned INTEGER,"
				+ "sync_id INTEGER, "
				+ "mode INTEGER"
				+ ");";
		// The notes table already carries every column that upgrades 1, 3 and 4 add (priority,
		// cur_pos, pinned, sync_id, mode), so a new install never needs those steps.
		DebugLog.debug(LOGTAG, createNotesTable);
		db.execSQL(createNotesTable);

		// create label table
		String createLabelTable = "CREATE TABLE labels"
				+ " (_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,name"
				+ " TEXT,color INTEGER,"
				+ "comment TEXT" + ");";
		DebugLog.debug(LOGTAG, createLabelTable);
		db.execSQL(createLabelTable);

		// create folder table
		String createFolderTable = "CREATE TABLE "
				+ "folders ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,name"
				+ " TEXT,parent_id INTEGER,sync_id INTEGER" + ");";
		DebugLog.debug(LOGTAG, createFolderTable);
		db.execSQL(createFolderTable);

		// create notebook table
		String createNotebookTable = "CREATE TABLE "
				+ "notebook ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,name"
				+ " TEXT,comment TEXT" + ");";
		DebugLog.debug(LOGTAG, createNotebookTable);
		db.execSQL(createNotebookTable);

		// create content table
		String createContentTable = "CREATE TABLE "
				+ "content ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,type"
				+ " INTEGER,body TEXT" + ");";
		DebugLog.debug(LOGTAG, createContentTable);
		db.execSQL(createContentTable);
		
		// The key column is spelled _ID and the link columns are NUMERIC; SQLite matches column
		// names case-insensitively, so queries on _id still find it.
		String createLabelLinkTable = "CREATE TABLE "
				+ "label_link ("
				+ "_ID"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,label_id"
				+ " NUMERIC, note_id NUMERIC)";
		DebugLog.debug(LOGTAG, createLabelLinkTable);
		db.execSQL(createLabelLinkTable);
		
		//create activites table

		String createActivityTable = "CREATE TABLE "
				+ "activities ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "note_id INTEGER,"
				+ "create_date INTEGER,"
				+ "due_date INTEGER,"
				+ "done_date INTEGER,"
				+ "status INTEGER,"
				+ "notification_type INTEGER,"
				+ "notification_date_time INTEGER,"
				+ "comment TEXT,"
				+ "sync_id INTEGER)";
		// Same statement as in upgradeFrom4; the two strings must stay identical so new and
		// upgraded databases agree.
		DebugLog.debug(LOGTAG, createActivityTable);
		db.execSQL(createActivityTable);

		String createContentStoreTable = "CREATE TABLE content_store"
				+ " (_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "sync_id INTEGER,"
				+ "content_type TEXT,"
				+ "source TEXT,"
				+ "file_location TEXT,"
				+ "file_type TEXT,"
				+ "file_size INTEGER,"
				+ "file_checksum TEXT,"
				+ "date INTEGER,"
				+ "link_count INTEGER)";
		// content_store and content_store_link repeat the statements in upgradeFrom5 and must
		// change together with them.
		DebugLog.debug(LOGTAG, createContentStoreTable);
		db.execSQL(createContentStoreTable);

		String createContentStoreLinkTable = 
				"CREATE TABLE content_store_link (" 
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "sync_id INTEGER,"
				+ "note_id INTEGER,"
				+ "content_store_id INTEGER,"
				+ "link_count INTEGER)";
		DebugLog.debug(LOGTAG, createContentStoreLinkTable);
		db.execSQL(createContentStoreLinkTable);
	    
	}
	
	/**
	 * Brings a version 1 file to version 2 by adding two notes columns; existing rows hold NULL in
	 * both, since neither column declares a default.
	 */
	private void upgradeFrom1(SQLiteDatabase db) {
		DebugLog.debug(LOGTAG, "updatedb from version:1");
		
		String sql = "ALTER TABLE notes ADD "
				+ "priority INTEGER";
		DebugLog.debug(LOGTAG, sql);
		db.execSQL(sql);

		sql = "ALTER TABLE notes ADD "
				+ "cur_pos INTEGER";

		DebugLog.debug(LOGTAG, sql);
		db.execSQL(sql);
	}

	/**
	 * Version 2 to 3: labels gain a color column, which is NULL for labels created before the
	 * upgrade.
	 */
	private void upgradeFrom2(SQLiteDatabase db) {
		DebugLog.debug(LOGTAG, "updatedb from version:2");
		
		// add label color column to label table
		String sql = "ALTER TABLE labels ADD "
				+ "color INTEGER";
		DebugLog.debug(LOGTAG, sql);
		db.execSQL(sql);

	}

	/**
	 * Version 3 to 4: adds the pinned column to notes, NULL for existing notes.
	 */
	private void upgradeFrom3(SQLiteDatabase db) {
		DebugLog.debug(LOGTAG, "updatedb from version:3");
		
		String sql = "ALTER TABLE notes ADD "
				+ "pinned INTEGER";
		DebugLog.debug(LOGTAG, sql);
		db.execSQL(sql);
		
	}
	
	/**
	 * Version 4 to 5: creates the activities table, adds sync_id and mode to notes and sync_id to
	 * folders; no statement depends on another, so their order within the step is free.
	 */
	private void upgradeFrom4(SQLiteDatabase db){
		DebugLog.debug(LOGTAG, "updatedb from version:4");
		//activity table
		String createActivityTable = "CREATE TABLE "
				+ "activities ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "note_id INTEGER,"
				+ "create_date INTEGER,"
				+ "due_date INTEGER,"
				+ "done_date INTEGER,"
				+ "status INTEGER,"
				+ "notification_type INTEGER,"
				+ "notification_date_time INTEGER,"
				+ "comment TEXT,"
				+ "sync_id INTEGER)";
		DebugLog.debug(LOGTAG, createActivityTable);
		db.execSQL(createActivityTable);
		
		//append sync column to note table
		String syncColumnForNotesTabel = "ALTER TABLE notes ADD "
				+ "sync_id INTEGER";
		DebugLog.debug(LOGTAG, syncColumnForNotesTabel);
		db.execSQL(syncColumnForNotesTabel);
		
		//mode column
		
		String modeColumn = "ALTER TABLE notes ADD "
				+ "mode INTEGER";
		DebugLog.debug(LOGTAG, modeColumn);
		db.execSQL(modeColumn);
		
		
		//append sync column to folder table
		String syncColdumnForFolderTable = "ALTER TABLE folders ADD "
				+ "sync_id INTEGER";
		DebugLog.debug(LOGTAG, syncColdumnForFolderTable);
		db.execSQL(syncColdumnForFolderTable);
		
	}
	
	/**
	 * Version 5 to 6: creates content_store and content_store_link, the last step before the
	 * current version.
	 */
	private void upgradeFrom5(SQLiteDatabase db){
		DebugLog.debug(LOGTAG, "updatedb from version:5");
		
		String createImageStoreTable = "CREATE TABLE "
				+ "content_store ("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "sync_id INTEGER,"
				+ "content_type TEXT,"
				+ "source TEXT,"
				+ "file_location TEXT,"
				+ "file_type TEXT,"
				+ "file_size INTEGER,"
				+ "file_checksum TEXT,"
				+ "date INTEGER,"
				+ "link_count INTEGER)";
		DebugLog.debug(LOGTAG, createImageStoreTable);
		db.execSQL(createImageStoreTable);
		
		String createImageStoreLinkTable = 
				"CREATE TABLE content_store_link (" 
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "sync_id INTEGER,"
				+ "note_id INTEGER,"
				+ "content_store_id INTEGER,"
				+ "link_count INTEGER)";
		DebugLog.debug(LOGTAG, createImageStoreLinkTable);
		db.execSQL(createImageStoreLinkTable);
		
	}

	/**
	 * The logged version already equals DATABASE_VERSION after a create or upgrade, because the
	 * framework sets it before calling onOpen.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		DebugLog.debug(LOGTAG, "onOpen version:"+ db.getVersion());
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		DebugLog.debug(LOGTAG,
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
		// The framework sends downgrades to onDowngrade, so this check only matters for direct
		// calls with oldVersion not below newVersion.
		if (newVersion > oldVersion) {
			// each case falls through so that all later upgrade steps run too
	        switch (oldVersion) {
		    // Example: oldVersion 3 enters at case 3 and runs upgradeFrom3, upgradeFrom4 and
		    // upgradeFrom5 in that order, ending at version 6; each step expects the schema left
		    // by the previous one, so the cases must stay ascending.
		    case 1:
				// add priority and cursor position columns
				upgradeFrom1(db);
		    case 2:
				// add label color column
				upgradeFrom2(db);
		    case 3:
				// Implement the ability to pin a note to the top of the list
				upgradeFrom3(db);
		    // upgradeFrom4 and upgradeFrom5 create tables without IF NOT EXISTS, so each must run
		    // once per database, which the single entry point of this switch ensures.
		    case 4:
		    	upgradeFrom4(db);
		    case 5:
		    	upgradeFrom5(db);
		    // A stored version of 6 or more, or any other value without a case, changes nothing.
		    default:
		    	break;
		    }
		}

	}

}
