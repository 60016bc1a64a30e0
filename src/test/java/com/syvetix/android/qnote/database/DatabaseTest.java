/*
 * Checks two parts of the database layer. One is that a stored note's text, read as a byte stream
 * from its NoteRecord, comes back whole whether read in small chunks or a byte at a time. The
 * other is that the content provider's activities Uri answers a query filtered by note id.
 */
package com.syvetix.android.qnote.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syvetix.android.qnote.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	@Test
	public void noteTextReadsBackWholeInChunksAndByteByByteUntilItsEnd() throws Exception {
		NoteRecord record = DbPersistence.getInstance().getNote(DbPersistence.getInstance().insertNote(0, "T", "<p>Grüße aus Köln</p>"));
		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		// A 4-byte buffer makes reads end in the middle of the two-byte UTF-8 letters in the text.
		// Collecting raw bytes and decoding only at the end shows nothing is lost at those
		// boundaries.
		byte[] buffer = new byte[4];
		for (int n; (n = record.read(buffer)) != -1;) {
			chunks.write(buffer, 0, n);
		}
		assertEquals("<p>Grüße aus Köln</p>", chunks.toString("UTF-8"));

		// reset rewinds the record to the first byte, so the second pass reads the same text
		// again.
		record.reset();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = record.read()) != -1;) {
			bytes.write(b);
		}
		assertEquals("<p>Grüße aus Köln</p>", bytes.toString("UTF-8"));

		// A record built from a bare id and never loaded has no text, and read returns -1 at once.
		assertEquals(-1, new NoteRecord(1).read(buffer));
	}

	@Test
	public void theActivitiesUriListsTheToDos() {
		long note = DbPersistence.getInstance().insertNote(0, "T", "t");
		DbPersistence.getInstance().insertActivity("call", 0, 0, 0, note);
		// The selection filters on the note_id column, so exactly the one activity inserted above
		// must come back.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NoteContract.activityUri, null,
				"note_id = ?", new String[] { Long.toString(note) }, null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
