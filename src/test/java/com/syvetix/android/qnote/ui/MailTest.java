/*
 * Builds a folder, a note holding local, stored and web pictures plus two links, and an activity
 * due one minute later, then opens the note in the home screen and taps the share menu item. It
 * checks that a chooser wraps an ACTION_SEND_MULTIPLE mail with the note title as subject, the
 * note's text as body, and streams holding a report file first, then pictures and links in
 * document order. It then shows a web page in the viewer and checks that sharing starts nothing.
 * TestSupport.resetSingletons runs after each test because the database and fragments are reached
 * through getInstance singletons.
 */
package com.syvetix.android.qnote.ui;

import static com.syvetix.android.qnote.TestSupport.launch;
import static com.syvetix.android.qnote.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.database.DatabaseContext;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteViewerFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	@Test
	public void sendTheOpenNoteByMail() throws IOException {
		DbPersistence db = DbPersistence.getInstance();
		long folder = db.insertFolder("Trips", 0);
		long note = db.insertNote(folder, "Holiday", "<p>Beach <img src=\"/sdcard/DCIM/beach.jpg\"> "
				+ "<img src=\"images/2026/12/17/shell.png\"> <img src=\"http://127.0.0.1:8123/sea.png\"> "
				+ "<a href=\"http://127.0.0.1:8123/hotel.html\">hotel</a> <a href=\"qnote://note?id=1\">manual</a></p>");
		// The activity is tied to the note, so its title must appear in the report checked further
		// down.
		db.insertActivity("Pack the bags", System.currentTimeMillis() + 60000, 0, 0, note);
		// FOLDER_ID opens that folder, so the list shows "Holiday" for the tap that follows.
		HomeActivity home = launch(new Intent(Intent.ACTION_MAIN).putExtra("FOLDER_ID", folder));
		tap(FolderNoteListFragment.getInstance().getListView(), "Holiday");
		shadowOf(home).clickMenuItem(R.id.menu_share);

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(home.getString(R.string.send_mail_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Holiday", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Beach "));

		ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(5, streams.size());
		// An absolute path in src becomes a file URI as it stands.
		assertEquals("file:///sdcard/DCIM/beach.jpg", streams.get(1).toString());
		// A picture in the content store is attached from the data directory.
		assertEquals("file://" + DatabaseContext.getDataDirPath() + "images/2026/12/17/shell.png", streams.get(2).toString());
		// A picture on the web is attached by its address, as links are.
		assertEquals("http://127.0.0.1:8123/sea.png", streams.get(3).toString());
		assertEquals("http://127.0.0.1:8123/hotel.html", streams.get(4).toString());
		// The report is read straight from the file path of the first stream and decoded as UTF-8.
		String report = new String(Files.readAllBytes(Paths.get(streams.get(0).getPath())), StandardCharsets.UTF_8);
		assertTrue(report.contains("<H1>Holiday</H1>"));
		assertTrue(report.contains("<TD>FolderId:</TD><TD>" + folder + "</TD><TD>Main.Trips</TD>"));
		assertTrue(report.contains("Pack the bags</TD>"));
		assertTrue(report.contains("<p>Beach <img src=\"/sdcard/DCIM/beach.jpg\">"));

		// A web page in the viewer is no note: there is nothing to send.
		WebView web = NoteViewerFragment.getInstance().getWebView();
		// Passing the URL to the viewer's WebViewClient acts like following the link, so the
		// viewer shows the web page instead of the note.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8123/hotel.html");
		shadowOf(home).clickMenuItem(R.id.menu_share);
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
