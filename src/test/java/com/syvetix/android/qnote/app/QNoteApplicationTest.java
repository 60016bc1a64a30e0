/*
 * Robolectric tests of what the application does at start-up. They cover seeding a pinned manual
 * note with a reminder, replacing it when the stored version code changes, moving a database left
 * under external storage into the app's files folder, and the lite application's licence flag.
 * tearDown clears the singletons so that the database, fragments and widget map of one test do not
 * leak into the next.
 */
package com.syvetix.android.qnote.app;

import static com.syvetix.android.qnote.TestSupport.launch;
import static com.syvetix.android.qnote.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.database.DatabaseHelper;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.database.NoteRecord;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnotelite.app.QNoteLiteApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QNoteApplicationTest {

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	@Test
	public void firstStartCreatesTheManualAndTheLicenceIsRefused() {
		// Robolectric has already run onCreate before the test body, so the manual and the flag
		// are checked as that first start left them.
		QNoteApplication app = (QNoteApplication) RuntimeEnvironment.getApplication();
		assertTrue(LicenseFlags.licenseRejected);

		SharedPreferences prefs = app.getSharedPreferences("QNotePrefs", 0);
		long manualId = prefs.getLong("MANUAL_NOTE_ID", -1);
		NoteRecord manual = DbPersistence.getInstance().getNote(manualId);
		assertTrue(manual.getTitle().endsWith("Manual V1.1"));
		assertTrue(manual.getNote().contains("QNote keeps your notes in folders"));
		assertEquals(1, manual.getPinned());
		assertEquals(1, manual.getMode());

		Cursor acts = DbPersistence.getInstance().queryNoteActivities(manualId);
		assertTrue(acts.moveToFirst());
		assertEquals(app.getString(R.string.read_manual), acts.getString(acts.getColumnIndex("comment")));
		long due = acts.getLong(acts.getColumnIndex("due_date"));
		long created = acts.getLong(acts.getColumnIndex("create_date"));
		// The manual's activity is due five minutes after it is created, with one second of
		// tolerance for the time between the two writes.
		assertEquals(5 * 60 * 1000, due - created, 1000);

		// A second start with the same version code makes no second manual.
		app.onCreate();
		assertEquals(manualId, prefs.getLong("MANUAL_NOTE_ID", -1));
		// A count of exactly one pinned note shows that the second onCreate added no copy.
		assertEquals(1, DbPersistence.getInstance().queryPinnedNotes(new String[] { "notes._id" }).getCount());

		// A new version code replaces the old manual.
		prefs.edit().putInt("APP_VERSION_CODE", 1).commit();
		app.onCreate();
		long newId = prefs.getLong("MANUAL_NOTE_ID", -1);
		assertNotEquals(manualId, newId);
		assertNull(DbPersistence.getInstance().getNote(manualId));
	}

	@Test
	public void aDatabaseLeftOnSharedStorageMovesIntoThePrivateFolder() {
		QNoteApplication app = (QNoteApplication) RuntimeEnvironment.getApplication();
		File privateDir = new File(app.getFilesDir(), "databases");
		File privateDb = new File(privateDir, "notepad.db");
		assertTrue(privateDb.exists());
		// The singletons are dropped first, so the deleted file is not held open and the next
		// onCreate opens the database anew.
		TestSupport.resetSingletons();
		privateDb.delete();
		privateDir.delete();

		File shared = new File(Environment.getExternalStorageDirectory(), "data/com.syvetix.android.qnote/databases/notepad.db");
		shared.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(shared, null);
		new DatabaseHelper(app).onCreate(old);
		// The copy gets version 6 and one note titled Kept. Finding Kept in the folder note list
		// after launch shows that the data was carried over.
		old.setVersion(6);
		old.execSQL("INSERT INTO notes (title, note, folder_id) VALUES ('Kept', 'kept text', 0)");
		old.close();

		app.onCreate();
		launch();
		assertTrue(privateDb.exists());
		// The raw query throws if folders has no sync_id column, so it passes only when the moved
		// database has that column.
		assertTrue(rows(FolderNoteListFragment.getInstance().getListView()).contains("Kept"));
		// the schema that a fresh install builds has the folders' sync column too
		DbPersistence.getInstance().getReadableDatabase().rawQuery("SELECT sync_id FROM folders", null).close();
	}

	@Test
	public void liteApplicationCountsAsRejectedFromItsConstruction() {
		// The flag is set to false first, so the assertion can only pass if the constructor itself
		// sets it.
		LicenseFlags.licenseRejected = false;
		new QNoteLiteApplication();
		assertTrue(LicenseFlags.licenseRejected);
	}
}
