/*
 * Tests the home activity's navigation on phone and tablet layouts. It covers browsing folders and
 * backing out, viewing notes and following note, web and file links, pinning and favourites, and
 * recreation after a configuration change or from saved state. It also covers a second instance
 * opened by a view intent, next and previous by menu and swipe, start intents for trash,
 * favourites, folders and notes, the about and help entries, and the three-pane large-screen
 * layout. Views are reached through the fragments' singleton instances, and note content is read
 * from the last HTML loaded into the viewer's WebView.
 */
package com.syvetix.android.qnote.ui;

import static com.syvetix.android.qnote.TestSupport.idle;
import static com.syvetix.android.qnote.TestSupport.launch;
import static com.syvetix.android.qnote.TestSupport.row;
import static com.syvetix.android.qnote.TestSupport.rows;
import static com.syvetix.android.qnote.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.appwidget.NoteIntents;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;
import com.syvetix.android.qnote.ui.fragment.FolderListFragment;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteViewerFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private final DbPersistence db = DbPersistence.getInstance();

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	private static ListView list() {
		return FolderNoteListFragment.getInstance().getListView();
	}

	private static NoteViewerFragment viewer() {
		return NoteViewerFragment.getInstance();
	}

	/**
	 * Returns the data of the last loadDataWithBaseURL call, which is how the viewer renders a
	 * note's HTML.
	 */
	private static String shownHtml() {
		return shadowOf(viewer().getWebView()).getLastLoadDataWithBaseURL().data;
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void browsesFoldersAndBackClimbsOut() {
		long work = db.insertFolder("Work", 0);
		db.insertFolder("Projects", work);
		db.insertNote(work, "Plan", "<b>plan</b>");
		HomeActivity home = launch();
		assertEquals("Main", home.getTitle());
		assertTrue(rows(list()).contains("Work"));
		assertTrue(rows(list()).contains("QNote Manual V1.1"));
		// The adapter's item is the cursor positioned at that row. Holding the two cursors lets
		// the test check that entering a folder closes the ones it replaced.
		Cursor folderRows = (Cursor) list().getAdapter().getItem(row(list(), "Work"));
		Cursor noteRows = (Cursor) list().getAdapter().getItem(row(list(), "QNote Manual V1.1"));

		tap(list(), "Work");
		assertTrue(folderRows.isClosed() && noteRows.isClosed());
		assertEquals("Main.Work", home.getTitle());
		assertEquals("[Folders, Projects, Notes, Plan]", rows(list()).toString());

		// The first back climbs from Work to the top level and keeps the activity open; a back at
		// the top level finishes it.
		home.onBackPressed();
		assertTrue(rows(list()).contains("Work"));
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void tapNoteShowsItAndLinksAreFollowed() {
		long target = db.insertNote(0, "Target", "<p>the target</p>");
		long links = db.insertNote(0, "Links", "<a href=\"qnote://note?id=" + target + "\">go</a>");
		HomeActivity home = launch();
		tap(list(), "Links");
		// On a phone-sized screen the list pane is hidden while a note is shown.
		assertEquals(View.GONE, home.findViewById(R.id.fragment_container_list).getVisibility());
		assertTrue(shownHtml().contains("qnote://note?id=" + target));
		assertEquals("Links", text(home, R.id.note_title));
		assertEquals("Main", text(home, R.id.folder_name));
		// Only the length of the date text is checked, since its value depends on the clock.
		assertEquals(10, text(home, R.id.create_datetime).length());

		WebView web = viewer().getWebView();
		ShadowWebView shadow = shadowOf(web);
		// A qnote link is handled in place, returning true, and loads the target note; back then
		// returns to Links.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "qnote://note?id=" + target));
		assertTrue(shownHtml().contains("the target"));
		home.onBackPressed();
		assertTrue(shownHtml().contains("qnote://note?id=" + target));
		// Next then previous must land on the same note, Links.
		shadowOf(home).clickMenuItem(R.id.action_next);
		shadowOf(home).clickMenuItem(R.id.action_prev);
		assertEquals(links, viewer().getNoteId());

		// An unknown id shows an alert dialog and keeps the current note.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "qnote://note?id=9999");
		idle();
		assertNotNull(home.getFragmentManager().findFragmentByTag("ALERT_DIALOG_TAG"));
		assertEquals(links, viewer().getNoteId());
		// an id that is no number is a missing note too
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "qnote://note?id=12abc"));
		assertEquals(links, viewer().getNoteId());

		// The shadow's extension map starts empty, so html and pdf are registered for the viewer
		// to tell the two links apart by extension.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8123/page.html");
		assertEquals("http://127.0.0.1:8123/page.html", shadow.getLastLoadedUrl());
		home.onBackPressed();
		assertEquals("Links", text(home, R.id.note_title));

		// A pdf link is handed to another app through a VIEW intent with the pdf type instead of
		// loading in the WebView.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8123/doc.pdf");
		Intent pdf = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());

		home.onBackPressed();
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_container_list).getVisibility());
	}

	@Test
	public void starPinsAndFavouritesListPinnedNotesAndAFolderTapLeavesThem() {
		db.insertNote(db.insertFolder("Work", 0), "Plan", "p");
		long id = db.insertNote(0, "Pin me", "x");
		HomeActivity home = launch();
		tap(list(), "Pin me");
		// The pin button toggles the stored pinned flag: 1 after the first click, 0 after the
		// second.
		home.findViewById(R.id.button_pinned).performClick();
		assertEquals(1, db.getNote(id).getPinned());

		home.findViewById(R.id.button_Fav).performClick();
		assertEquals(home.getString(R.string.homeactivity_title_favourites), home.getTitle());
		assertTrue(rows(list()).contains("Pin me"));

		tap(list(), "Pin me");
		// Unpinning while in favourites drops the note from the favourites list at once.
		home.findViewById(R.id.button_pinned).performClick();
		assertEquals(0, db.getNote(id).getPinned());
		assertFalse(rows(list()).contains("Pin me"));

		home.onBackPressed();
		// Tapping a folder from the top level leaves the favourites view and shows that folder.
		tap(list(), "Work");
		assertEquals("Main.Work", home.getTitle());
		assertEquals("[Folders, No folders, Notes, Plan]", rows(list()).toString());
	}

	private static int panes(HomeActivity home, int container) {
		return ((ViewGroup) home.findViewById(container)).getChildCount();
	}

	@Test
	public void reCreatedScreenShowsOneListWithItsFolderAndNote() {
		db.insertNote(db.insertFolder("Work", 0), "Plan", "<p>plan</p>");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		tap(list(), "Work");
		tap(list(), "Plan");

		// recreate simulates a configuration change: the list pane must not be duplicated, and the
		// folder and open note survive.
		controller.recreate();
		HomeActivity home = controller.get();
		assertEquals(1, panes(home, R.id.fragment_container_list));
		assertEquals("Main.Work", home.getTitle());
		assertEquals("Plan", text(home, R.id.note_title));

		// Re-created by the system from its saved state, not kept through a configuration change.
		Bundle state = new Bundle();
		// Pause, save, stop and destroy is the order the system follows before rebuilding from the
		// saved Bundle alone.
		controller.pause().saveInstanceState(state).stop().destroy();
		controller = Robolectric.buildActivity(HomeActivity.class).setup(state);
		home = controller.get();
		idle();
		assertEquals(1, panes(home, R.id.fragment_container_list));
		assertEquals("Main.Work", home.getTitle());
		assertEquals("Plan", text(home, R.id.note_title));
		home.onBackPressed();
		assertEquals("[Folders, No folders, Notes, Plan]", rows(list()).toString());

		// The favourites view must also survive recreation. Plan is not pinned, so only the manual
		// note is listed and no folders are shown.
		home.findViewById(R.id.button_Fav).performClick();
		controller.recreate();
		assertEquals(home.getString(R.string.homeactivity_title_favourites), controller.get().getTitle());
		assertEquals("[Folders, No folders, Notes, QNote Manual V1.1]", rows(list()).toString());
	}

	@Test
	public void aSecondScreenShowsTheRemindersNoteAndTheFirstGetsItsPanesBack() {
		long inbox = db.insertFolder("Inbox", 0);
		long call = db.insertNote(inbox, "Call", "<p>call back</p>");
		// An activity due in one minute gives the note something to show in its activities pane.
		db.insertActivity("Phone the bank", System.currentTimeMillis() + 60000, 0, 0, call);
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		tap(list(), "Inbox");
		tap(list(), "Call");
		// The first screen is stopped, not destroyed, so it can be brought back after the second
		// one closes.
		first.pause().stop();

		ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class,
				NoteIntents.createViewIntent(first.get(), call, inbox)).setup();
		HomeActivity home = second.get();
		assertEquals("Call", text(home, R.id.note_title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_activities).getVisibility());
		// One child shows the activities pane was filled once, not stacked.
		assertEquals(1, panes(home, R.id.note_activities));
		home.onBackPressed();
		assertEquals("Main.Inbox", home.getTitle());
		assertEquals("[Folders, No folders, Notes, Call]", rows(list()).toString());
		// The second back climbs from Inbox to the top level rather than finishing the activity.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		second.pause().stop().destroy();

		// Returning to the first screen must still show one list pane with its folder and note,
		// unchanged by the second screen.
		first.restart().resume();
		assertEquals(1, panes(first.get(), R.id.fragment_container_list));
		assertEquals("Main.Inbox", first.get().getTitle());
		assertEquals("Call", text(first.get(), R.id.note_title));
	}

	/**
	 * Builds one horizontal stroke of 21 points spread evenly from fromX to toX, 10 ms apart, with
	 * y alternating between 300 and 301. For stroke(400, 50), point 10 lies at 400 + (50 - 400) *
	 * 10 / 20 = 225.
	 */
	private static Gesture stroke(float fromX, float toX) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i <= 20; i++) {
			points.add(new GesturePoint(fromX + (toX - fromX) * i / 20f, 300 + (i % 2), i * 10L));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	@Test
	public void nextAndPreviousStepThroughTheListByMenuAndGesture() {
		db.insertNote(0, "Third", "c");
		db.insertNote(0, "Second", "b");
		db.insertNote(0, "First", "a");
		HomeActivity home = launch();
		List<Long> ids = new ArrayList<Long>();
		// The ids are taken in the order the folder query returns them, so the test does not
		// depend on insertion order.
		android.database.Cursor c = db.queryNotesInFolder(FolderNoteListFragment.NOTE_PROJECTION, 0);
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		tap(list(), db.getNoteTitle(ids.get(1)));

		shadowOf(home).clickMenuItem(R.id.action_next);
		assertEquals((long) ids.get(2), viewer().getNoteId());
		shadowOf(home).clickMenuItem(R.id.action_prev);
		assertEquals((long) ids.get(1), viewer().getNoteId());

		// A right-to-left swipe moves to the next note and a left-to-right swipe back to the
		// previous one.
		viewer().onGesturePerformed(null, stroke(400, 50));
		assertEquals((long) ids.get(2), viewer().getNoteId());
		viewer().onGesturePerformed(null, stroke(50, 400));
		assertEquals((long) ids.get(1), viewer().getNoteId());
	}

	@Test
	public void intentsOpenTheRightView() {
		long folder = db.insertFolder("Inbox", 0);
		long note = db.insertNote(folder, "Mail", "<i>mail</i>");
		db.markNoteDeleted(db.insertNote(0, "Gone", "g"));

		// A start intent with FOLDER_ID -2 opens the trash view, which lists the trashed note and
		// sets viewState to 3.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("FOLDER_ID", -2L)).setup();
		HomeActivity home = controller.get();
		assertEquals(3, HomeActivity.viewState);
		assertTrue(rows(list()).contains("Gone"));

		controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("FOLDER_ID", -1L));
		assertEquals(home.getString(R.string.homeactivity_title_favourites), home.getTitle());
		assertTrue(rows(list()).contains("QNote Manual V1.1"));

		controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("FOLDER_ID", folder));
		assertEquals("Main.Inbox", home.getTitle());
		assertTrue(rows(list()).contains("Mail"));

		// A VIEW intent with NOTE_ID opens that note in the viewer and sets viewState to 1.
		controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("NOTE_ID", note).putExtra("FOLDER_ID", folder));
		assertEquals(note, viewer().getNoteId());
		assertTrue(shownHtml().contains("<i>mail</i>"));
		assertEquals(1, HomeActivity.viewState);
	}

	@Test
	public void aViewIntentForAMissingNoteOpensNothing() {
		db.insertNote(0, "Kept", "<p>kept</p>");
		Intent missing = new Intent(Intent.ACTION_VIEW).putExtra("NOTE_ID", 9999L).putExtra("FOLDER_ID", 0L);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, missing).setup();
		HomeActivity home = controller.get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_container_list).getVisibility());
		tap(list(), "Kept");
		// Even after a note has been opened, a VIEW intent for an id that does not exist leaves
		// the list showing and does not switch to that id.
		controller.newIntent(missing);
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_container_list).getVisibility());
		assertFalse(viewer().getNoteId() == 9999);
	}

	@Test
	public void aboutShowsTheLiteVersionAndHelpShowsTheManual() {
		HomeActivity home = launch();
		shadowOf(home).clickMenuItem(R.id.menu_about);
		idle();
		View about = home.getFragmentManager().findFragmentByTag("ABOUT").getView();
		// The version field shows exactly this text, including the double space.
		assertEquals("1.1  (lite version)", ((TextView) about.findViewById(R.id.field_version)).getText().toString());

		shadowOf(home).clickMenuItem(R.id.menu_help);
		// Help opens the manual note, whose id is kept in QNotePrefs under MANUAL_NOTE_ID.
		long manual = home.getSharedPreferences("QNotePrefs", 0).getLong("MANUAL_NOTE_ID", -1);
		assertEquals(manual, viewer().getNoteId());
		assertTrue(shownHtml().contains("QNote keeps your notes in folders"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void largeScreenShowsThreePanesWithCurrentLists() {
		long work = db.insertFolder("Work", 0);
		long plan = db.insertNote(work, "Plan", "<u>plan</u>");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// The xlarge qualifier selects the tablet layout with separate folder and note lists.
		assertNotNull(home.findViewById(R.id.tablet_layout));
		ListView folders = FolderListFragment.getInstance().getListView();
		assertEquals("[Work]", rows(folders).toString());
		ListView notes = NoteListFragment.getInstance().getListView();
		assertEquals("[QNote Manual V1.1]", rows(notes).toString());
		// The first items of both adapters are held so the test can check the reload after the
		// folder tap closes them.
		Cursor folderRows = (Cursor) folders.getAdapter().getItem(0), noteRows = (Cursor) notes.getAdapter().getItem(0);
		tap(folders, "Work");
		assertEquals("[Plan]", rows(notes).toString());
		// a reload closes the rows that it replaces
		assertTrue(folderRows.isClosed() && noteRows.isClosed());
		tap(notes, "Plan");
		assertTrue(shownHtml().contains("<u>plan</u>"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_container_list).getVisibility());

		shadowOf(home).clickMenuItem(R.id.action_edit);
		// The home screen is paused while the editor runs, so the list refresh checked next has to
		// come from resuming.
		controller.pause();
		ActivityController<NoteEditorActivity> editor = NoteEditorTest.open(shadowOf(home).getNextStartedActivity());
		((TextView) editor.get().getActionBar().getCustomView().findViewById(R.id.edit_title)).setText("Plan B");
		NoteEditorTest.close(editor);
		// After the edit, resuming must reload the note list to show the new title.
		controller.resume();
		assertEquals("[Plan B]", rows(notes).toString());

		// On the tablet layout, confirming deletion hides the detail pane, leaving it INVISIBLE.
		home.onDeleteNote(plan);
		idle();
		((DialogFragment) home.getFragmentManager().findFragmentByTag("DELETE_NOTE")).getView()
				.findViewById(R.id.btn_confirm).performClick();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.fragment_container_detail).getVisibility());

		home.findViewById(R.id.button_trash).performClick();
		idle();
		// The trash list's context menu offers two items for a trashed note.
		notes.showContextMenuForChild(notes.getChildAt(0));
		android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, menu.getListView().getCount());
	}
}
