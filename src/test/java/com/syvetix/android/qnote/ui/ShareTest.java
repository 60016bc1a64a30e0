/*
 * Feeds EditOnShareActivity with ACTION_SEND and ACTION_SEND_MULTIPLE intents built by share and
 * send. It checks the proposed title, the preview, what Done stores in the database, that Cancel
 * stores nothing, the read-only and direct-edit choices, and saving a page from the viewer into
 * its note's folder. Shared links are loaded from a loopback HttpServer started by serve. Because
 * those loads run off the main thread, awaitFinish polls until the activity finishes. tearDown
 * stops any server and resets the singletons.
 */
package com.syvetix.android.qnote.ui;

import static com.syvetix.android.qnote.TestSupport.idle;
import static com.syvetix.android.qnote.TestSupport.launch;
import static com.syvetix.android.qnote.TestSupport.rows;
import static com.syvetix.android.qnote.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.database.DatabaseContext;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.EditOnShareActivity;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteViewerFragment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * One relative link and two relative pictures; the server answers missing.png with 404.
	 */
	private static final String PAGE = "<html><head><title>Local page</title></head><body>"
			+ "<a href=\"other.html\">other</a><img src=\"pic.png\"><img src=\"missing.png\"></body></html>";
	private final DbPersistence db = DbPersistence.getInstance();
	/**
	 * Stays null in tests that never call serve, so tearDown checks before stopping it.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		TestSupport.resetSingletons();
	}

	/** A web server of the test's own on the loopback address, for the page and its picture. */
	private String serve() throws IOException {
		// Port 0 lets the system pick a free port, which is read back into the returned base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Any .png path gets the same five bytes; every other path gets PAGE.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? new byte[] { 1, 2, 3, 4, 5 }
					: PAGE.getBytes("UTF-8");
			// Any path containing "missing", such as missing.png or missing.html, gets 404, and
			// the body is still sent with it.
			int status = exchange.getRequestURI().getPath().contains("missing") ? 404 : 200;
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// The base ends with "/", so tests append file names such as "page.html" directly.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static ActivityController<EditOnShareActivity> share(Intent intent) {
		// setup runs create, start and resume, so the views can be read and clicked at once.
		return Robolectric.buildActivity(EditOnShareActivity.class, intent).setup();
	}

	private static Intent send(String type, CharSequence text) {
		return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text);
	}

	private long onlyNoteTitled(String title) {
		android.database.Cursor c = db.searchNotes(new String[] { "_id", "title" }, "");
		// found must still be -1 when a match appears, so a second note with the same title fails
		// the test.
		long found = -1;
		while (c.moveToNext()) {
			if (title.equals(c.getString(1))) {
				assertEquals(-1, found);
				found = c.getLong(0);
			}
		}
		return found;
	}

	/** Waits for the page load that runs off the main thread. */
	private static void awaitFinish(EditOnShareActivity a) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about five seconds, with idle between sleeps so results
		// posted back to the main thread can run.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void sharePlainAndStyledTextAndCancel() {
		ActivityController<EditOnShareActivity> c = share(send("text/plain",
				"A quick thought about the project plan for next week"));
		EditOnShareActivity a = c.get();
		EditText title = (EditText) a.findViewById(R.id.editTitleText);
		// The proposed title is the first 30 characters of the shared text.
		assertEquals("A quick thought about the proj", title.getText().toString());
		assertEquals("A quick thought about the project plan for next week",
				shadowOf((WebView) a.findViewById(R.id.webPeView)).getLastLoadData().data);
		// Plain text that is not a link hides the load-content option.
		assertEquals(View.GONE, a.findViewById(R.id.checkBox_loadcontent).getVisibility());
		title.setText("Project thought");
		a.findViewById(R.id.button_done).performClick();
		long id = onlyNoteTitled("Project thought");
		// With no folder in the intent the note goes to folder 0, and the text is stored
		// unchanged.
		assertEquals(0, db.getNoteFolderId(id));
		assertEquals("A quick thought about the project plan for next week", db.getNote(id).getNote());
		assertTrue(a.isFinishing());

		SpannableString styled = new SpannableString("bold then plain");
		styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		a = share(send("text/plain", styled).putExtra(Intent.EXTRA_SUBJECT, "Styled")).get();
		a.findViewById(R.id.button_done).performClick();
		// A styled CharSequence is stored as HTML, so the bold span over 0–4 becomes <b>bold</b>.
		assertEquals("<b>bold</b> then plain", db.getNote(onlyNoteTitled("Styled")).getNote());

		// a share with no text saves an empty note under the typed title
		a = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Subject")).get();
		((EditText) a.findViewById(R.id.editTitleText)).setText("Empty share");
		a.findViewById(R.id.button_done).performClick();
		assertEquals("", db.getNote(onlyNoteTitled("Empty share")).getNote());

		// The note count is taken first so the check after Cancel proves nothing was stored.
		int notes = db.searchNotes(new String[] { "_id" }, "").getCount();
		a = share(send("text/plain", "never saved")).get();
		a.findViewById(R.id.button_cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(notes, db.searchNotes(new String[] { "_id" }, "").getCount());
	}

	@Test
	public void shareALinkWithItsContentAndPictures() throws Exception {
		String base = serve();
		EditOnShareActivity a = share(send("text/plain", base + "page.html")).get();
		CheckBox load = (CheckBox) a.findViewById(R.id.checkBox_loadcontent);
		assertEquals(View.VISIBLE, load.getVisibility());
		// The load-images option stays invisible until load-content is ticked.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.checkBox_loadimages).getVisibility());
		load.performClick();
		((CheckBox) a.findViewById(R.id.checkBox_loadimages)).performClick();
		((EditText) a.findViewById(R.id.editTitleText)).setText("Local page");
		a.findViewById(R.id.button_done).performClick();
		awaitFinish(a);

		Document saved = Jsoup.parse(db.getNote(onlyNoteTitled("Local page")).getNote());
		// The relative link is stored as an absolute address resolved against the page's base.
		assertEquals(base + "other.html", saved.getElementsByTag("a").attr("href"));
		String copy = saved.getElementsByTag("img").attr("src");
		assertTrue(copy, copy.startsWith("images/"));
		// The picture is copied under images/ in the data directory, and its five bytes match the
		// server's body.
		assertEquals(5, new File(DatabaseContext.getDataDirPath() + copy).length());
		// The server answers 404 for the second picture: it is not stored.
		assertFalse(saved.getElementsByTag("img").get(1).attr("src").startsWith("images/"));

		// missing.html gets a 404, so the load fails, a toast starting "Fault loading Document"
		// appears, and the activity still finishes.
		a = share(send("text/plain", base + "missing.html")).get();
		((CheckBox) a.findViewById(R.id.checkBox_loadcontent)).performClick();
		a.findViewById(R.id.button_done).performClick();
		awaitFinish(a);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fault loading Document"));
	}

	@Test
	public void sharePicturesAsOneOrSeveral() {
		// Registers EditorContentTest.Media for the media.test authority. Each URI carries the
		// file path in its path query parameter.
		Robolectric.setupContentProvider(EditorContentTest.Media.class, "media.test");
		Uri one = Uri.parse("content://media.test/1?path=" + Uri.encode("/sdcard/DCIM/one.jpg"));
		Uri two = Uri.parse("content://media.test/2?path=" + Uri.encode("/sdcard/DCIM/two.jpg"));
		EditOnShareActivity a = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, one)).get();
		((EditText) a.findViewById(R.id.editTitleText)).setText("One picture");
		a.findViewById(R.id.button_done).performClick();
		// The stored img src is the path carried in the URI, here /sdcard/DCIM/one.jpg.
		assertEquals("<p>\n<img src=\"/sdcard/DCIM/one.jpg\" >\n</p>\n", db.getNote(onlyNoteTitled("One picture")).getNote());

		ArrayList<Uri> both = new ArrayList<Uri>();
		both.add(one);
		both.add(two);
		a = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, both)).get();
		((EditText) a.findViewById(R.id.editTitleText)).setText("Two pictures");
		a.findViewById(R.id.button_done).performClick();
		assertEquals(2, Jsoup.parse(db.getNote(onlyNoteTitled("Two pictures")).getNote()).getElementsByTag("img").size());
	}

	@Test
	public void readOnlyAndDirectEditHideEachOther() {
		// No title is typed here, so the note is found by the title proposed from the 18-character
		// text.
		EditOnShareActivity a = share(send("text/plain", "Keep this as it is")).get();
		CheckBox readOnly = (CheckBox) a.findViewById(R.id.checkBox_readonly);
		CheckBox directEdit = (CheckBox) a.findViewById(R.id.checkBox_directedit);
		readOnly.performClick();
		assertEquals(View.INVISIBLE, directEdit.getVisibility());
		a.findViewById(R.id.button_done).performClick();
		// Read-only is stored as mode 1.
		assertEquals(1, db.getNote(onlyNoteTitled("Keep this as it is")).getMode());

		a = share(send("text/plain", "Edit this at once")).get();
		((CheckBox) a.findViewById(R.id.checkBox_directedit)).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.checkBox_readonly).getVisibility());
		a.findViewById(R.id.button_done).performClick();
		// Direct edit starts the editor for ACTION_EDIT on the new note, keeps mode 0, and
		// finishes the share screen.
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Intent.ACTION_EDIT, editor.getAction());
		assertEquals(onlyNoteTitled("Edit this at once"), editor.getLongExtra("NOTE_ID", -1));
		assertEquals(0, db.getNote(editor.getLongExtra("NOTE_ID", -1)).getMode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theViewersWebPageIsSavedInTheNotesFolder() throws IOException {
		String base = serve();
		long folder = db.insertFolder("Web", 0);
		db.insertNote(folder, "Bookmarks", "<a href=\"" + base + "page.html\">page</a>");
		HomeActivity home = launch(new Intent(Intent.ACTION_MAIN).putExtra("FOLDER_ID", folder));
		tap(FolderNoteListFragment.getInstance().getListView(), "Bookmarks");
		WebView web = NoteViewerFragment.getInstance().getWebView();
		// The viewer follows the link, so the pinned button turns into the edit-on-share action
		// checked next.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "page.html");
		assertEquals(home.getString(R.string.label_editonshare), home.findViewById(R.id.button_pinned).getContentDescription());
		home.findViewById(R.id.button_pinned).performClick();
		// The pinned button starts the share screen for a result, and that intent is passed on to
		// EditOnShareActivity below.
		Intent save = shadowOf(home).getNextStartedActivityForResult().intent;

		EditOnShareActivity a = share(save).get();
		((EditText) a.findViewById(R.id.editTitleText)).setText("Saved page");
		a.findViewById(R.id.button_done).performClick();
		// The page is saved into the folder of the note it was opened from.
		assertEquals(folder, db.getNoteFolderId(onlyNoteTitled("Saved page")));
		// Result code 1 is delivered to home. The two back presses must return to the folder list,
		// which now lists "Saved page", without closing home.
		shadowOf(home).receiveResult(save, 1, new Intent());
		home.onBackPressed();
		home.onBackPressed();
		assertTrue(rows(FolderNoteListFragment.getInstance().getListView()).contains("Saved page"));
		assertFalse(home.isFinishing());
	}
}
