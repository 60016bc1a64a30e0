/*
 * Drives the home-screen widget through its whole life under Robolectric: a shadow widget manager
 * creates a widget, the configuration activity picks a folder, favourites, the trash or nothing
 * for it, and the widget's header and rows are then read back from the manager. Each widget's
 * update runs in the background, so assertions on its header wait through await, which repeatedly
 * drains the main looper. The first test goes on to click the widget's buttons, sends a row
 * command to the widget service and adds a note through the editor, then deletes the widget. The
 * second test checks the three other outcomes of configuration.
 */
package com.syvetix.android.qnote.appwidget;

import static com.syvetix.android.qnote.TestSupport.idle;
import static com.syvetix.android.qnote.TestSupport.rows;
import static com.syvetix.android.qnote.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.NoteEditorTest;
import com.syvetix.android.qnote.ui.activity.NoteEditorActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * JUnit builds a new instance for every test, so these three are fetched again each time,
	 * after the previous test's tearDown has run.
	 */
	private final DbPersistence db = DbPersistence.getInstance();
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	/**
	 * Polls up to 200 times, sleeping 25 ms and draining the main looper between checks, so it
	 * gives background work about five seconds. A condition that already holds costs no sleep. The
	 * final assertTrue fails the test if the condition never became true.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * setup takes the activity through create, start and resume. The widget id rides in
	 * EXTRA_APPWIDGET_ID, which is how the activity learns which widget it is configuring.
	 */
	private ActivityController<WidgetConfigurationActivity> configure(int id) {
		return Robolectric.buildActivity(WidgetConfigurationActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
				.setup();
	}

	/** Title, date and folder of each row the widget's list would show. */
	private List<String> widgetRows(int id) {
		NoteWidget widget = WidgetManager.getInstance().getOrCreateWidget(app, id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < widget.getCount(); i++) {
			// Each RemoteViews row is inflated against a throwaway FrameLayout parent so its
			// TextViews can be read like ordinary views.
			View row = widget.getViewAt(i).apply(app, new FrameLayout(app));
			rows.add(text(row, R.id.widget_title) + " | " + text(row, R.id.widget_date) + " | "
					+ text(row, R.id.widget_folder));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Reads from the view the shadow manager last received for the widget, which is what updates
	 * replace.
	 */
	private String header(int id, int view) {
		return text(widgets.getViewFor(id), view);
	}

	@Test
	public void configureOnAFolderAndListItsNotes() throws InterruptedException {
		long work = db.insertFolder("Work", 0);
		db.insertFolder("Sub", work);
		long note = db.insertNote(work, "Agenda", "a");
		int id = widgets.createWidget(QNoteAppWidgetProvider.class, R.layout.widget_layout);
		ActivityController<WidgetConfigurationActivity> c = configure(id);
		WidgetConfigurationActivity a = c.get();
		ListView folders = ((ListFragment) a.getFragmentManager().findFragmentById(R.id.shortcut_list)).getListView();
		// Sub lives inside Work, so the top level shows Work alone.
		assertEquals("[Work]", rows(folders).toString());
		tap(folders, "Work");
		// a turned screen keeps one folder list and the folder picked, and the list reports to it
		c.recreate();
		a = c.get();
		// A single child shows that recreation reused the list fragment rather than adding a
		// second one over it.
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.shortcut_list)).getChildCount());
		assertEquals("Main.Work", text(a.findViewById(android.R.id.content), R.id.folder_name));
		folders = ((ListFragment) a.getFragmentManager().findFragmentById(R.id.shortcut_list)).getListView();
		tap(folders, "Sub");
		assertEquals("Main.Work.Sub", text(a.findViewById(android.R.id.content), R.id.folder_name));
		a.findViewById(R.id.button_up_folder).performClick();
		assertEquals("Main.Work", text(a.findViewById(android.R.id.content), R.id.folder_name));
		// Selecting must finish with RESULT_OK and echo the widget id, or the launcher would drop
		// the new widget. The folder id is stored under the widget id.
		a.findViewById(R.id.btn_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(work, WidgetManager.getFolderId(app, id));

		// The header is filled in the background after configuration, so the test waits for both
		// count and title before reading rows.
		await(() -> header(id, R.id.widget_count).equals("1") && header(id, R.id.widget_title).equals("Work"));
		List<String> rows = widgetRows(id);
		assertEquals(1, rows.size());
		// The middle field is the note's date, which changes with the clock and so is left
		// unchecked.
		assertTrue(rows.get(0), rows.get(0).startsWith("Agenda | ") && rows.get(0).endsWith(" | Work"));

		widgets.getViewFor(id).findViewById(R.id.widget_compose).performClick();
		Intent compose = shadowOf(app).getNextStartedActivity();
		assertEquals(NoteEditorActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals(Intent.ACTION_INSERT, compose.getAction());
		assertEquals(work, compose.getLongExtra("FOLDER_ID", -1));
		widgets.getViewFor(id).findViewById(R.id.widget_logo).performClick();
		Intent logo = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), logo.getComponent().getClassName());
		assertEquals(work, logo.getLongExtra("FOLDER_ID", -1));

		// The same data Uri a row click carries: command view_note, then the note id, then its
		// folder id. Starting the service with it must launch a viewing activity for that note.
		Intent row = new Intent().setData(Uri.parse("widget://command/view_note/" + note + "/" + work));
		Robolectric.buildService(QNoteAppWidgetProvider.WidgetService.class, row).create().startCommand(0, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(note, open.getLongExtra("NOTE_ID", -1));

		// Saving a note made from the compose intent must reach the widget without any call from
		// the test, so the count going from 1 to 2 is awaited.
		ActivityController<NoteEditorActivity> editor = NoteEditorTest.open(compose);
		NoteEditorTest.text(editor).getText().append("Added later");
		NoteEditorTest.close(editor);
		await(() -> header(id, R.id.widget_count).equals("2"));
		assertTrue(widgetRows(id).toString().contains("Added later"));

		// After the delete broadcast the widget's stored folder is gone: its name reads UNKNOWN
		// and its id reads 0.
		new QNoteAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals("UNKNOWN", WidgetManager.getFolderName(app, id));
		assertEquals(0, WidgetManager.getFolderId(app, id));
	}

	@Test
	public void favouritesTrashAndDismiss() throws InterruptedException {
		// Folder 0 is the top level; the note is created there and at once moved to the trash,
		// giving the trash widget exactly one row.
		db.markNoteDeleted(db.insertNote(0, "Thrown away", "t"));
		int fav = widgets.createWidget(QNoteAppWidgetProvider.class, R.layout.widget_layout);
		WidgetConfigurationActivity a = configure(fav).get();
		a.findViewById(R.id.btn_selfav).performClick();
		// The favourites choice stores -1 as the folder id, and the trash choice below stores -2.
		assertEquals(-1, WidgetManager.getFolderId(app, fav));
		await(() -> header(fav, R.id.widget_title).equals(app.getString(R.string.btn_selfav))
				&& header(fav, R.id.widget_count).equals("1"));
		assertTrue(widgetRows(fav).get(0).startsWith("QNote Manual V1.1 | "));
		// Favourites are not a folder, so the widget hides the button that would compose a note
		// into one.
		assertEquals(View.GONE, widgets.getViewFor(fav).findViewById(R.id.widget_compose).getVisibility());

		int trash = widgets.createWidget(QNoteAppWidgetProvider.class, R.layout.widget_layout);
		configure(trash).get().findViewById(R.id.btn_seltrash).performClick();
		assertEquals(-2, WidgetManager.getFolderId(app, trash));
		await(() -> header(trash, R.id.widget_title).equals(app.getString(R.string.button_trash))
				&& header(trash, R.id.widget_count).equals("1"));
		assertTrue(widgetRows(trash).get(0).startsWith("Thrown away | "));

		int none = widgets.createWidget(QNoteAppWidgetProvider.class, R.layout.widget_layout);
		a = configure(none).get();
		// Dismissing must cancel and write no preference for the widget, leaving nothing behind
		// for the launcher to show.
		a.findViewById(R.id.btn_dismiss).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(app.getSharedPreferences("com.syvetix.android.qnote.widget.WidgetManager", 0).contains("folderId_" + none));
	}
}
