/*
 * Drives the note editor through ActivityController helpers. open sets up the activity and idles,
 * edit opens a stored note for ACTION_EDIT, text finds the editor field, and close finishes the
 * activity and takes it through pause, stop and destroy. The tests read the database only after
 * close, where they expect the note to be saved. They cover new and empty notes, formatting that
 * must survive saving and reopening, undo and redo, pause and resume, the viewer refresh after an
 * edit, and the large-screen title field.
 */
package com.syvetix.android.qnote.ui;

import static com.syvetix.android.qnote.TestSupport.launch;
import static com.syvetix.android.qnote.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteViewerFragment;
import com.syvetix.android.richtexteditor.ui.view.ColorPopupFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
	/**
	 * JUnit builds a new test instance for each test, so this field is fetched again after
	 * tearDown has reset the singletons.
	 */
	private final DbPersistence db = DbPersistence.getInstance();

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	public static ActivityController<NoteEditorActivity> open(Intent intent) {
		// setup runs create, start and resume, and TestSupport.idle then runs before any test code
		// reads the editor.
		ActivityController<NoteEditorActivity> c = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup();
		TestSupport.idle();
		return c;
	}

	static ActivityController<NoteEditorActivity> edit(long noteId) {
		// Folder 0 matches the folder that the tests pass to insertNote for notes they open this
		// way.
		return open(new Intent(Intent.ACTION_EDIT).putExtra("NOTE_ID", noteId).putExtra("FOLDER_ID", 0L));
	}

	public static EditText text(ActivityController<NoteEditorActivity> c) {
		return (EditText) c.get().findViewById(R.id.Editor);
	}

	public static void close(ActivityController<NoteEditorActivity> c) {
		// finish is called before the lifecycle steps, so the activity pauses, stops and is
		// destroyed as a finishing activity.
		c.get().finish();
		c.pause().stop().destroy();
	}

	private long noteTitled(String title) {
		// An empty search string lists every note. The scan returns the id of the first row whose
		// title matches, or -1 when no title matches.
		android.database.Cursor c = db.searchNotes(new String[] { "_id", "title" }, "");
		while (c.moveToNext()) {
			if (title.equals(c.getString(1))) {
				return c.getLong(0);
			}
		}
		return -1;
	}

	@Test
	public void newNoteFromTheMenuIsSavedAndAnEmptyOneIsNot() {
		long folder = db.insertFolder("Home", 0);
		HomeActivity home = launch(new Intent(Intent.ACTION_MAIN).putExtra("FOLDER_ID", folder));
		shadowOf(home).clickMenuItem(R.id.menu_add_note);
		// The same insert intent is used twice: once with typed text, once left empty.
		Intent insert = shadowOf(home).getNextStartedActivity();

		ActivityController<NoteEditorActivity> c = open(insert);
		text(c).getText().append("Shopping list for the weekend market trip");
		close(c);
		// The expected title is the first 29 characters of the body, the words before "market".
		long id = noteTitled("Shopping list for the weekend");
		assertEquals(folder, db.getNoteFolderId(id));
		assertTrue(db.getNote(id).getNote().contains("<body>Shopping list for the weekend market trip</body>"));

		int notes = db.searchNotes(new String[] { "_id" }, "").getCount();
		// Reopened with nothing typed: pausing must show the nothing-to-save toast, and the note
		// count must stay the same.
		ActivityController<NoteEditorActivity> empty = open(insert);
		empty.pause();
		assertEquals(home.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());
		close(empty);
		assertEquals(notes, db.searchNotes(new String[] { "_id" }, "").getCount());
	}

	@Test
	public void formattingFromToolbarAndPopupsSurvivesSaveAndReopen() {
		long id = db.insertNote(0, "Styled", "bold italic under big mono red");
		ActivityController<NoteEditorActivity> c = edit(id);
		NoteEditorActivity a = c.get();
		EditText e = text(c);
		// Offsets of the words: bold 0–4, italic 5–11, under 12–17, big 18–21, mono 22–26, red
		// 27–30. Each step below selects one word and applies one format.
		assertEquals("bold italic under big mono red", e.getText().toString());

		e.setSelection(0, 4);
		a.findViewById(R.id.btn_bold).performClick();
		e.setSelection(5, 11);
		a.findViewById(R.id.btn_style).performClick();
		a.findViewById(R.id.ItalicsToggle).performClick();
		e.setSelection(12, 17);
		a.findViewById(R.id.UnderlineToggle).performClick();
		e.setSelection(18, 21);
		ListView sizes = (ListView) a.findViewById(R.id.list_font_size);
		// Font-size row 2 must come back as a 24 AbsoluteSizeSpan, as asserted after reopening.
		sizes.performItemClick(null, 2, 2);
		e.setSelection(22, 26);
		ListView types = (ListView) a.findViewById(R.id.list_font_type);
		// Font-type row 2 must come back as the monospace family.
		types.performItemClick(null, 2, 2);
		e.setSelection(27, 30);
		a.findViewById(R.id.btn_color_select).performClick();
		ColorPopupFrameLayout popup = (ColorPopupFrameLayout) a.findViewById(R.id.color_select_popup);
		assertTrue(popup.isShowing());
		// Idling lets the shown popup lay out its grid, so getChildAt(1) exists before the click.
		TestSupport.idle();
		GridView grid = (GridView) popup.getChildAt(0);
		// The second colour cell must produce 0xFFFF0000, the colour checked on the button and on
		// "red".
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		e.setSelection(0, 30);
		a.findViewById(R.id.btn_align_center).performClick();
		// The caret goes to the end of "red", so the colour button should show the colour at the
		// caret.
		e.setSelection(30);
		assertEquals(0xFFFF0000, ((android.graphics.PorterDuffColorFilter) a.findViewById(R.id.btn_color_select)
				.getBackground().getColorFilter()).getColor());
		close(c);

		// The note is reopened from the database, so each span below must have gone through saving
		// and loading.
		Editable t = text(edit(id)).getText();
		assertEquals("bold italic under big mono red", t.toString());
		assertSpan(t, StyleSpan.class, 0, 4);
		assertEquals(Typeface.BOLD, t.getSpans(0, 4, StyleSpan.class)[0].getStyle());
		assertEquals(Typeface.ITALIC, t.getSpans(5, 11, StyleSpan.class)[0].getStyle());
		assertSpan(t, UnderlineSpan.class, 12, 17);
		assertEquals(24, t.getSpans(18, 21, AbsoluteSizeSpan.class)[0].getSize());
		assertEquals("monospace", t.getSpans(22, 26, TypefaceSpan.class)[0].getFamily());
		assertEquals(0xFFFF0000, t.getSpans(27, 30, ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals(Layout.Alignment.ALIGN_CENTER, t.getSpans(0, 30, AlignmentSpan.class)[0].getAlignment());
	}

	private static void assertSpan(Spanned t, Class<?> kind, int start, int end) {
		// Takes the first span of that kind overlapping the range and requires exact bounds, so a
		// span that grew or shrank fails.
		Object span = t.getSpans(start, end, kind)[0];
		assertEquals(start, t.getSpanStart(span));
		assertEquals(end, t.getSpanEnd(span));
	}

	@Test
	public void undoAndRedoKeepUnderlinesElsewhere() {
		long id = db.insertNote(0, "Undo", "<u>start</u>");
		ActivityController<NoteEditorActivity> c = edit(id);
		text(c).getText().append(" more");
		// Undo must drop the appended " more", and redo must bring it back.
		c.get().findViewById(R.id.btn_undo).performClick();
		assertEquals("start", text(c).getText().toString());
		c.get().findViewById(R.id.btn_redo).performClick();
		assertEquals("start more", text(c).getText().toString());
		// The underline must still end at 5 after redo, not stretch over the restored text; the
		// saved HTML confirms " more" is outside <u>.
		assertSpan(text(c).getText(), UnderlineSpan.class, 0, 5);
		close(c);
		assertTrue(db.getNote(id).getNote().contains("<u>start</u> more"));
	}

	@Test
	public void editsAndCaretSurviveAPauseAndResume() {
		long id = db.insertNote(0, "Paused", "before");
		ActivityController<NoteEditorActivity> c = edit(id);
		text(c).getText().append(" typed");
		// 12 is the end of "before typed" (6 + 6 characters).
		text(c).setSelection(12);
		c.pause().resume();
		assertEquals("before typed", text(c).getText().toString());
		assertEquals(12, text(c).getSelectionStart());
		close(c);
		assertTrue(db.getNote(id).getNote().contains("before typed"));
	}

	@Test
	public void editedNoteShowsInTheViewer() {
		long id = db.insertNote(0, "Diary", "first line");
		ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = hc.get();
		tap(FolderNoteListFragment.getInstance().getListView(), "Diary");
		shadowOf(home).clickMenuItem(R.id.action_edit);
		// Home is paused while the editor runs and resumed afterwards, and the resume must reload
		// the edited note into the viewer.
		hc.pause();
		ActivityController<NoteEditorActivity> c = open(shadowOf(home).getNextStartedActivity());
		text(c).getText().append(" and a second");
		close(c);
		hc.resume();
		// Reads what the viewer last loaded with loadDataWithBaseURL.
		String shown = shadowOf(NoteViewerFragment.getInstance().getWebView()).getLastLoadDataWithBaseURL().data;
		assertTrue(shown.contains("<body>first line and a second</body>"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void titleFieldOnALargeScreenSetsTheTitleAlsoAfterAPause() {
		ActivityController<NoteEditorActivity> c = open(new Intent(Intent.ACTION_INSERT).putExtra("FOLDER_ID", 0L));
		TextView title = (TextView) c.get().getActionBar().getCustomView().findViewById(R.id.edit_title);
		title.setText("Typed title");
		text(c).getText().append("Body text");
		c.pause().resume();
		close(c);
		assertTrue(db.getNote(noteTitled("Typed title")).getNote().contains("Body text"));
		// The creation year must be after 1970, so the saved note's created time is set.
		assertTrue(db.getNote(noteTitled("Typed title")).getCreated().year > 1970);
		// No note may be titled from the body, so the pause and resume must not save a second note
		// with a derived title.
		assertNull(db.getNote(noteTitled("Body text")));
	}
}
