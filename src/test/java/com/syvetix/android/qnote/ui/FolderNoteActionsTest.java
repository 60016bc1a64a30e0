/*
 * Tests the folder and note actions reached from the home screen's list: adding, renaming, moving
 * and deleting folders and notes, the trash, the note viewer's options menu, and search. The
 * helpers act on the single list fragment instance. menu fires a context-menu item for a named
 * row, dialog finds a dialog fragment by tag, and type and press fill in and click a dialog's
 * fields. Every step that can post work drains the main looper before the next check.
 */
package com.syvetix.android.qnote.ui;

import static com.syvetix.android.qnote.TestSupport.contextItem;
import static com.syvetix.android.qnote.TestSupport.idle;
import static com.syvetix.android.qnote.TestSupport.launch;
import static com.syvetix.android.qnote.TestSupport.rows;
import static com.syvetix.android.qnote.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.content.ContentStore;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteViewerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderNoteActionsTest {
	private final DbPersistence db = DbPersistence.getInstance();

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	private static ListView list() {
		return FolderNoteListFragment.getInstance().getListView();
	}

	/**
	 * Builds a context-menu item aimed at the row with the given text and hands it straight to the
	 * fragment, skipping the long press. The looper is drained afterwards so any dialog or list
	 * reload has happened.
	 */
	private static void menu(String text, int item) {
		FolderNoteListFragment.getInstance().onContextItemSelected(contextItem(item, list(), text));
		idle();
	}

	/**
	 * Draining first commits the fragment transaction that shows the dialog, so the tag lookup
	 * finds it.
	 */
	private static View dialog(HomeActivity home, String tag) {
		idle();
		return ((DialogFragment) home.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static void type(View dialog, String text) {
		((EditText) dialog.findViewById(R.id.inputtext)).setText(text);
	}

	/**
	 * The drain after the click lets the list reload or dialog change that the click posted take
	 * effect.
	 */
	private static void press(View dialog, int button) {
		dialog.findViewById(button).performClick();
		idle();
	}

	@Test
	public void addAndRenameFoldersAndNotes() {
		long note = db.insertNote(0, "Old title", "text");
		HomeActivity home = launch();
		shadowOf(home).clickMenuItem(R.id.menu_add_folder);
		View add = dialog(home, "NEW_FOLDER");
		type(add, "Travel");
		press(add, R.id.btn_save);
		// Tapping a folder row enters it, so Maps below is created inside Travel.
		tap(list(), "Travel");
		shadowOf(home).clickMenuItem(R.id.menu_add_folder);
		add = dialog(home, "NEW_FOLDER");
		type(add, "Maps");
		press(add, R.id.btn_save);
		// Travel holds no notes, so the Notes header is followed by a "No notes" placeholder row.
		assertEquals("[Folders, Maps, Notes, No notes]", rows(list()).toString());

		menu("Maps", R.id.context_folder_rename);
		View rename = dialog(home, "RENAME_FOLDER");
		// The rename dialog opens with the current name already filled in.
		assertEquals("Maps", ((TextView) rename.findViewById(R.id.inputtext)).getText().toString());
		type(rename, "Charts");
		press(rename, R.id.btn_save);
		assertTrue(rows(list()).contains("Charts"));

		// Back climbs out of Travel to the top level, where Old title is listed.
		home.onBackPressed();
		menu("Old title", R.id.context_note_rename);
		rename = dialog(home, "RENAME_NOTE");
		type(rename, "Ignored");
		press(rename, R.id.btn_dismiss);
		assertEquals("Old title", db.getNoteTitle(note));
		menu("Old title", R.id.context_note_rename);
		rename = dialog(home, "RENAME_NOTE");
		// Help opens over the rename dialog without closing it, so typing and saving still work
		// afterwards.
		press(rename, R.id.btn_help);
		View help = dialog(home, "HELP_MF");
		assertEquals(home.getString(R.string.help_renamenote_fragment),
				((TextView) help.findViewById(R.id.help_message)).getText().toString());
		type(rename, "New title");
		press(rename, R.id.btn_save);
		assertEquals("New title", db.getNoteTitle(note));
		assertTrue(rows(list()).contains("New title"));
	}

	@Test
	public void aNoteOpenedAgainShowsItsNewTitle() {
		db.insertNote(0, "Draft", "d");
		HomeActivity home = launch();
		tap(list(), "Draft");
		home.onBackPressed();
		// The rename happens after the note was opened once. Opening it again must show the new
		// title rather than the earlier one.
		menu("Draft", R.id.context_note_rename);
		View rename = dialog(home, "RENAME_NOTE");
		type(rename, "Final");
		press(rename, R.id.btn_save);
		tap(list(), "Final");
		assertEquals("Final", ((TextView) home.findViewById(R.id.note_title)).getText().toString());
	}

	@Test
	public void moveNotesAndFoldersButNotAFolderIntoItself() {
		long a = db.insertFolder("A", 0);
		long b = db.insertFolder("B", 0);
		long inner = db.insertFolder("Inner", b);
		long note = db.insertNote(0, "Movable", "m");
		HomeActivity home = launch();

		menu("Movable", R.id.context_note_move);
		View move = dialog(home, "MOVE_NOTE");
		ListView picker = (ListView) move.findViewById(R.id.folder_list_view);
		// The picker navigates independently of the home list: into B, into Inner, then up again
		// to B.
		tap(picker, "B");
		tap(picker, "Inner");
		assertEquals("Main.B.Inner", ((TextView) move.findViewById(R.id.folder_name)).getText().toString());
		press(move, R.id.button_up_folder);
		assertEquals("Main.B", ((TextView) move.findViewById(R.id.folder_name)).getText().toString());
		press(move, R.id.btn_move);
		assertEquals(b, db.getNoteFolderId(note));
		assertFalse(rows(list()).contains("Movable"));

		menu("A", R.id.context_folder_move);
		move = dialog(home, "MOVE_FOLDER");
		picker = (ListView) move.findViewById(R.id.folder_list_view);
		// When moving A, the picker leaves A out, so a folder cannot be moved into itself. Inner
		// is nested, so only B is listed.
		assertEquals("[B]", rows(picker).toString());
		tap(picker, "B");
		press(move, R.id.btn_move);
		assertEquals(b, db.getFolderParentId(a));
		// Moving A leaves Inner's parent as B.
		assertEquals(b, db.getFolderParentId(inner));
		// The top level lost A to B and Movable to B, leaving only folder B and the manual note.
		assertEquals("[Folders, B, Notes, QNote Manual V1.1]", rows(list()).toString());
	}

	/**
	 * Writes a small file with a .png name into external storage for a note to reference.
	 */
	private static File picture(String name) throws IOException {
		File file = new File(android.os.Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4 });
		out.close();
		return file;
	}

	@Test
	public void deleteFoldersAndNotesThroughTheTrash() throws IOException {
		db.insertFolder("Empty", 0);
		long full = db.insertFolder("Full", 0);
		db.insertNote(full, "Inside", "i");
		long note = db.insertNote(0, "Doomed", "d");
		File source = picture("photo.png");
		// validateNoteContent rewrites the img so it refers to stored content. addContent on that
		// element gives the stored file, which must exist before deletion.
		String html = ContentStore.getInstance().validateNoteContent(note, "<img src=\"" + source.getPath() + "\">");
		db.updateNoteText(note, html);
		File stored = new File(ContentStore.getInstance().addContent(
				org.jsoup.Jsoup.parse(html).getElementsByTag("img").first()).getFullPath());
		assertTrue(stored.exists());
		HomeActivity home = launch();

		menu("Empty", R.id.context_folder_delete);
		assertFalse(rows(list()).contains("Empty"));
		// A folder holding a note is refused with a toast and stays listed.
		menu("Full", R.id.context_folder_delete);
		assertTrue(rows(list()).contains("Full"));
		assertEquals(home.getString(R.string.toast_foldernotempty_message), ShadowToast.getTextOfLatestToast());

		menu("Doomed", R.id.context_note_delete);
		// Confirming deletion only moves the note to the trash: it leaves the list but shows up in
		// the trash view.
		press(dialog(home, "DELETE_NOTE"), R.id.btn_confirm);
		assertFalse(rows(list()).contains("Doomed"));
		home.findViewById(R.id.button_trash).performClick();
		assertTrue(rows(list()).contains("Doomed"));
		menu("Doomed", R.id.context_note_restore);
		home.onBackPressed();
		assertTrue(rows(list()).contains("Doomed"));

		// Trashed again directly in the database so the permanent delete can be tried from the
		// trash view.
		db.markNoteDeleted(note);
		home.findViewById(R.id.button_trash).performClick();
		menu("Doomed", R.id.context_note_trash_delete);
		assertFalse(rows(list()).contains("Doomed"));
		assertNull(db.getNote(note));
		// A permanent delete removes the row and the stored picture file the note referred to.
		assertFalse(stored.exists());
	}

	/** The options menu as the action bar would build it now. */
	private static Menu optionsMenu(HomeActivity home) {
		// Builds and prepares a fresh menu on each call, so item visibility reflects the
		// activity's current state.
		Menu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void viewerMenuDeletesRestoresAndHidesEditOnReadOnlyNotes() {
		long note = db.insertNote(0, "Viewed", "v");
		HomeActivity home = launch();
		tap(list(), "QNote Manual V1.1");
		// The manual note is read-only, so its menu hides the edit action.
		assertFalse(optionsMenu(home).findItem(R.id.action_edit).isVisible());
		home.onBackPressed();
		tap(list(), "Viewed");
		assertTrue(optionsMenu(home).findItem(R.id.action_edit).isVisible());
		shadowOf(home).clickMenuItem(R.id.menu_note_delete);
		press(dialog(home, "DELETE_NOTE"), R.id.btn_confirm);
		// Deleting from the viewer menu moves the note to the trash; the row still exists.
		assertNotNull(db.getNote(note));
		assertFalse(rows(list()).contains("Viewed"));

		home.findViewById(R.id.button_trash).performClick();
		tap(list(), "Viewed");
		assertNotNull(optionsMenu(home).findItem(R.id.menu_note_restore));
		shadowOf(home).clickMenuItem(R.id.menu_note_restore);
		// The restored note leaves the trash view: it closes, and the trash menu with it.
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_container_list).getVisibility());
		assertNull(optionsMenu(home).findItem(R.id.menu_note_trash_delete));
		home.findViewById(R.id.button_Fol).performClick();
		assertTrue(rows(list()).contains("Viewed"));
	}

	@Test
	public void searchListsMatchingNotesAndFindsTextInAnOpenNote() {
		db.insertNote(0, "Recipe", "flour and sugar");
		db.insertNote(0, "Other", "nothing here");
		HomeActivity home = launch();
		MenuItem search = optionsMenu(home).findItem(R.id.action_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("sugar", true);
		// Submitting the query collapses the search view and replaces the list with matches: no
		// folders and only Recipe.
		assertFalse(search.isActionViewExpanded());
		assertEquals(home.getString(R.string.homeactivity_title_search), home.getTitle());
		assertEquals("[Folders, No folders, Notes, Recipe]", rows(list()).toString());

		tap(list(), "Recipe");
		// Search inside an open note goes through the viewer fragment and reports with a toast.
		NoteViewerFragment.getInstance().onQueryTextSubmit("flour");
		assertEquals("Searching the note for flour...", ShadowToast.getTextOfLatestToast());
	}
}
