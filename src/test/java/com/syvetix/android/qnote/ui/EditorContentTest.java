/*
 * Exercises the note editor's content tools: linking selected words to a note, inserting, resizing
 * and storing a picture, attaching a file, and editing a palette colour. Media plays the media
 * store, answering a picked content Uri with the file path carried in its own query. Each test
 * opens a note with NoteEditorTest.edit, works on its EditText, and most close it with close so
 * the stored HTML can be checked. Dialogs are shown as fragments and are looked up by tag only
 * after the main looper has been drained.
 */
package com.syvetix.android.qnote.ui;

import static com.syvetix.android.qnote.TestSupport.idle;
import static com.syvetix.android.qnote.TestSupport.rows;
import static com.syvetix.android.qnote.TestSupport.tap;
import static com.syvetix.android.qnote.ui.NoteEditorTest.close;
import static com.syvetix.android.qnote.ui.NoteEditorTest.edit;
import static com.syvetix.android.qnote.ui.NoteEditorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;
import com.syvetix.android.richtexteditor.ui.view.ColorGridAdapter;
import com.syvetix.android.richtexteditor.ui.view.ColorPopupFrameLayout;
import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorContentTest {
	private final DbPersistence db = DbPersistence.getInstance();

	/** Stands for the media store: answers a picked content Uri with its file path. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { uri.getQueryParameter("path") });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	/**
	 * Draining the looper first lets the pending fragment transaction commit. Without it,
	 * findFragmentByTag returns null and the cast fails.
	 */
	private static View dialog(Activity a, String tag) {
		idle();
		return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static String stored(long id) {
		return DbPersistence.getInstance().getNote(id).getNote();
	}

	@Test
	public void linkSelectedWordsToAnExistingOrNewNote() {
		long folder = db.insertFolder("Refs", 0);
		long target = db.insertNote(folder, "Target", "t");
		long id = db.insertNote(0, "Linking", "see the other note");
		ActivityController<NoteEditorActivity> c = edit(id);
		NoteEditorActivity a = c.get();
		EditText e = text(c);

		// In "see the other note", characters 8 to 13 are "other", 0 to 3 are "see" and 4 to 7 are
		// "the".
		e.setSelection(8, 13);
		a.findViewById(R.id.link_button).performClick();
		View pick = dialog(a, "Folder_Destination");
		ListView notes = (ListView) pick.findViewById(R.id.folder_note_list_view);
		tap(notes, "Refs");
		// Refs has no subfolders, so the Folders header is followed directly by the Notes header.
		assertEquals("[Folders, Notes, Target]", rows(notes).toString());
		pick.findViewById(R.id.button_up_folder).performClick();
		tap(notes, "Refs");
		tap(notes, "Target");
		URLSpan link = e.getText().getSpans(8, 13, URLSpan.class)[0];
		assertEquals("qnote://note?id=" + target, link.getURL());

		e.setSelection(0, 3);
		a.findViewById(R.id.link_button).performClick();
		pick = dialog(a, "Folder_Destination");
		tap((ListView) pick.findViewById(R.id.folder_note_list_view), "Refs");
		pick.findViewById(R.id.btn_new_note).performClick();
		long created = Long.parseLong(e.getText().getSpans(0, 3, URLSpan.class)[0].getURL().split("=")[1]);
		assertEquals("see", db.getNoteTitle(created));
		assertEquals(folder, db.getNoteFolderId(created));

		e.setSelection(4, 7);
		a.findViewById(R.id.link_button).performClick();
		dialog(a, "Folder_Destination").findViewById(R.id.btn_dismiss).performClick();
		assertEquals(0, e.getText().getSpans(4, 7, URLSpan.class).length);

		// 18 is the length of the text, so this is a caret at the end with nothing selected. The
		// editor must refuse to link and leave the text alone.
		e.setSelection(18);
		a.findViewById(R.id.link_button).performClick();
		dialog(a, "Folder_Destination").findViewById(R.id.btn_new_note).performClick();
		assertEquals(a.getString(R.string.make_selection_first), ShadowToast.getTextOfLatestToast());
		assertEquals("see the other note", e.getText().toString());

		close(c);
		assertTrue(stored(id).contains("<a href=\"qnote://note?id=" + target + "\">other</a>"));
	}

	/**
	 * Writes a blank PNG of the given size, always under the same name, so the pixel width is
	 * known when the resize is checked.
	 */
	private static File picture(int width, int height) throws IOException {
		File file = new File(android.os.Environment.getExternalStorageDirectory(), "pick.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * The path is encoded into the query so Media can hand it back unchanged.
	 */
	private static Intent picked(File file) {
		return new Intent().setData(Uri.parse("content://media.test/pick?path=" + Uri.encode(file.getPath())));
	}

	/**
	 * Down time and event time are both now; metaState 0 means no modifier keys.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void insertResizeAndStoreAPictureAndAttachAFile() throws IOException {
		// Registers Media under the media.test authority that the picked Uris use.
		Robolectric.setupContentProvider(Media.class, "media.test");
		File png = picture(120, 60);
		long id = db.insertNote(0, "Pictures", "");
		ActivityController<NoteEditorActivity> c = edit(id);
		NoteEditorActivity a = c.get();
		EditText e = text(c);

		a.findViewById(R.id.btn_image).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked(png));
		TouchableImageSpan image = e.getText().getSpans(0, e.length(), TouchableImageSpan.class)[0];
		assertEquals(0, e.getText().getSpanStart(image));

		// Adding the total padding turns view coordinates into points 10 pixels inside the text
		// area, where the image at offset 0 is drawn.
		int x = e.getTotalPaddingLeft() + 10;
		int y = e.getTotalPaddingTop() + 10;
		touch(e, MotionEvent.ACTION_DOWN, x, y);
		e.performLongClick();
		// Dragging 30 pixels left from the long-pressed point shrinks the 120-pixel picture to 120
		// - 30 = 90, which the span's source must record as its width.
		touch(e, MotionEvent.ACTION_MOVE, x - 30, y);
		touch(e, MotionEvent.ACTION_UP, x - 30, y);
		TouchableImageSpan resized = e.getText().getSpans(0, e.length(), TouchableImageSpan.class)[0];
		assertTrue(resized.getSource(), resized.getSource().contains("width=\"90\""));

		e.setSelection(e.length());
		a.findViewById(R.id.btn_attachment).performClick();
		chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// The attached file does not need to exist; only its name is shown, and its path becomes a
		// file link.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked(new File("/sdcard/docs/plan.pdf")));
		assertTrue(e.getText().toString().endsWith("plan.pdf"));

		close(c);
		String html = stored(id);
		assertTrue(html, html.contains("<a href=\"file:///sdcard/docs/plan.pdf\">plan.pdf</a>"));
		org.jsoup.nodes.Element img = org.jsoup.Jsoup.parse(html).getElementsByTag("img").first();
		assertEquals("90", img.attr("width"));
		// The stored picture is named by a contentid: reference, and its src is a path relative to
		// the data directory where the copied file must exist.
		assertTrue(img.attr("name").startsWith("contentid:"));
		assertTrue(new File(com.syvetix.android.qnote.database.DatabaseContext.getDataDirPath() + img.attr("src")).exists());
	}

	@Test
	public void changeAPaletteColourThenUseItFromThePopup() {
		long id = db.insertNote(0, "Palette", "paint me");
		ActivityController<NoteEditorActivity> c = edit(id);
		NoteEditorActivity a = c.get();
		a.findViewById(R.id.btn_color_select).performLongClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The grid is the first child of the color_grid container, not the container itself.
		GridView grid = (GridView) ((android.view.ViewGroup) picker.findViewById(R.id.color_grid)).getChildAt(0);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		View hsv = picker.findViewById(R.id.color_picker);
		// Two downs on the colour field, one near its right edge and one near its top, change the
		// colour held for slot 3.
		touch(hsv, MotionEvent.ACTION_DOWN, hsv.getWidth() - 10, hsv.getHeight() / 2);
		touch(hsv, MotionEvent.ACTION_DOWN, 100, 1);
		// Read after the touches, so the expected value is the edited colour, not the original
		// palette entry.
		int chosen = (Integer) grid.getAdapter().getItem(3);
		picker.findViewById(R.id.color_picker_ok).performClick();
		assertEquals(chosen, a.getSharedPreferences("ColorDialogSettings", 0).getInt("COLOR_BUTTON3", 0));
		assertEquals(chosen, a.getSharedPreferences("RichTextEditor_Prefs", 0).getInt("ColorButtonColor", 0));

		ColorPopupFrameLayout popup = (ColorPopupFrameLayout) a.findViewById(R.id.color_select_popup);
		GridView popupGrid = (GridView) popup.getChildAt(0);
		assertEquals(chosen, (int) ((ColorGridAdapter) popupGrid.getAdapter()).getColorAt(3));
		EditText e = text(c);
		// Characters 0 to 5 are "paint". Tapping slot 3 in the popup must colour exactly that
		// range with the saved colour.
		e.setSelection(0, 5);
		a.findViewById(R.id.btn_color_select).performClick();
		idle();
		popupGrid.performItemClick(popupGrid.getChildAt(3), 3, 3);
		assertEquals(chosen, e.getText().getSpans(0, 5, android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
	}
}
