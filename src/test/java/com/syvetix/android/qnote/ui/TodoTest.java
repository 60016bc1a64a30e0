/*
 * Drives the home screen under Robolectric to check note reminders from start to finish. The first
 * test edits the built-in manual note's reminder, marks it done and then undone, and deletes it.
 * The second checks that due reminders listed in the to-do dialog open their note. The third saves
 * a reminder with an alarm and checks that firing the alarm posts a notification that opens the
 * note. Each test launches the activity through TestSupport, seeds rows through DbPersistence and
 * calls idle() before reading views so that pending work has run. tearDown resets the singletons
 * so one test's state does not reach the next.
 */
package com.syvetix.android.qnote.ui;

import static com.syvetix.android.qnote.TestSupport.contextItem;
import static com.syvetix.android.qnote.TestSupport.idle;
import static com.syvetix.android.qnote.TestSupport.launch;
import static com.syvetix.android.qnote.TestSupport.rows;
import static com.syvetix.android.qnote.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.TestSupport;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteViewerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {
	/**
	 * Title that launch() is expected to show in the folder list; the first test taps it by this
	 * text and expects the note to carry the read_manual reminder.
	 */
	private static final String MANUAL = "QNote Manual V1.1";
	/**
	 * One day in milliseconds (86,400,000); the long suffix makes the product a long, and due
	 * dates are built as now plus or minus multiples of it.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final DbPersistence db = DbPersistence.getInstance();

	@After
	public void tearDown() {
		// Runs after every test, passing or failing, so state held in the app's singletons does
		// not carry over.
		TestSupport.resetSingletons();
	}

	/**
	 * The reminder panel is taken as the first child of the note_activities frame; the cast fails
	 * if the layout puts any other view first.
	 */
	private static ListView panel(HomeActivity home) {
		return (ListView) ((FrameLayout) home.findViewById(R.id.note_activities)).getChildAt(0);
	}

	private static View dialog(HomeActivity home, String tag) {
		// Running pending work first lets a dialog shown by the last tap or menu click be
		// committed and found by its tag; an unknown tag ends in a NullPointerException rather
		// than a failed assertion.
		idle();
		return ((DialogFragment) home.getFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static int colour(ListView list, int row) {
		// Builds the row's view fresh from the adapter instead of reading an on-screen child, so
		// the colour follows current data even for rows not laid out.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.list_act_comment)).getCurrentTextColor();
	}

	@Test
	public void manualReminderShowsAndIsEditedDoneAndDeleted() {
		HomeActivity home = launch();
		tap(FolderNoteListFragment.getInstance().getListView(), MANUAL);
		String reminder = home.getString(R.string.read_manual);
		assertEquals(View.VISIBLE, home.findViewById(R.id.note_activities).getVisibility());
		// Matched with endsWith, so any text that rows() puts before the reminder is ignored.
		assertTrue(rows(panel(home)).get(0).endsWith(reminder));
		// The activities button toggles the panel: this click hides it, and the click two lines
		// down shows it again so its rows can be tapped.
		home.findViewById(R.id.button_activities).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.note_activities).getVisibility());
		home.findViewById(R.id.button_activities).performClick();

		tap(panel(home), rows(panel(home)).get(0));
		// Tapping a row opens the editor under the EDIT_ACTIVITY tag, pre-filled with the
		// reminder's text.
		View edit = dialog(home, "EDIT_ACTIVITY");
		assertEquals(reminder, ((EditText) edit.findViewById(R.id.inputtext)).getText().toString());
		((EditText) edit.findViewById(R.id.inputtext)).setText("Read it twice");
		((CalendarView) edit.findViewById(R.id.due_date)).setDate(System.currentTimeMillis() + 3 * DAY);
		edit.findViewById(R.id.btn_save).performClick();
		idle();
		assertTrue(rows(panel(home)).get(0).endsWith("Read it twice"));
		// A due date three days ahead is expected to colour the row act_green.
		assertEquals(home.getResources().getColor(R.color.act_green), colour(panel(home), 0));

		tap(panel(home), rows(panel(home)).get(0));
		// The done button toggles: the first click turns the row act_blue, the button then reads
		// Un-done, and a second click brings back act_green.
		dialog(home, "EDIT_ACTIVITY").findViewById(R.id.button_done).performClick();
		idle();
		assertEquals(home.getResources().getColor(R.color.act_blue), colour(panel(home), 0));
		tap(panel(home), rows(panel(home)).get(0));
		Object undone = ((TextView) dialog(home, "EDIT_ACTIVITY").findViewById(R.id.button_done)).getText();
		assertEquals("Un-done", undone.toString());
		dialog(home, "EDIT_ACTIVITY").findViewById(R.id.button_done).performClick();
		idle();
		assertEquals(home.getResources().getColor(R.color.act_green), colour(panel(home), 0));

		// Calls the context-menu handler directly; once this row is deleted, both the panel and
		// its toggle button are expected to be hidden.
		NoteViewerFragment.getInstance().onContextItemSelected(
				contextItem(R.id.context_act_delete, panel(home), rows(panel(home)).get(0)));
		assertEquals(View.GONE, home.findViewById(R.id.note_activities).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.button_activities).getVisibility());

		// Builds the options menu into a fake menu; after the deletion the add-activity item is
		// expected to be disabled.
		Menu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertFalse(menu.findItem(R.id.menu_add_activity).isEnabled());
	}

	@Test
	public void todoListShowsDueActivitiesAndOpensTheirNote() {
		// Seeds a note with two reminders before launch, one due a day ago and one given 0 in
		// place of a time; the to-do list is expected to show both.
		long note = db.insertNote(0, "Chores", "c");
		db.insertActivity("Overdue chore", System.currentTimeMillis() - DAY, 0, 0, note);
		db.insertActivity("No due date", 0, 0, 0, note);
		HomeActivity home = launch();
		shadowOf(home).clickMenuItem(R.id.menu_todo_list);
		ListView todo = (ListView) dialog(home, "TODO_LIST").findViewById(R.id.todo_list_view);
		assertEquals(2, todo.getAdapter().getCount());
		// Row order is not asserted, so the overdue row's index is found from its text.
		int overdue = rows(todo).get(0).endsWith("Overdue chore") ? 0 : 1;
		assertEquals(home.getResources().getColor(R.color.act_darkred), colour(todo, overdue));
		tap(todo, rows(todo).get(overdue));
		// Tapping a to-do row loads its note into the viewer and sets viewState to 1.
		assertEquals(note, NoteViewerFragment.getInstance().getNoteId());
		assertEquals(1, HomeActivity.viewState);
	}

	@Test
	public void alarmIsSetAndItsNotificationOpensTheNote() throws PendingIntent.CanceledException {
		long note = db.insertNote(0, "Dentist", "d");
		// Due one day ahead; the returned id is used to read the row back and as the notification
		// id.
		long act = db.insertActivity("Call the dentist", System.currentTimeMillis() + DAY, 0, 0, note);
		HomeActivity home = launch();
		tap(FolderNoteListFragment.getInstance().getListView(), "Dentist");
		tap(panel(home), rows(panel(home)).get(0));
		View edit = dialog(home, "EDIT_ACTIVITY");
		((CheckBox) edit.findViewById(R.id.set_alarm)).performClick();
		((TimePicker) edit.findViewById(R.id.alarm_time)).setCurrentHour(9);
		((CheckBox) edit.findViewById(R.id.set_vibrate)).setChecked(true);
		// After ticking set_alarm, setting hour 9 and checking vibrate, saving should store the
		// alarm on the activity row and schedule it.
		edit.findViewById(R.id.btn_save).performClick();
		idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		android.database.Cursor stored = db.queryActivity(act);
		stored.moveToFirst();
		// The scheduled trigger time must equal the stored notification_date_time, and
		// notification_type is expected to be 1.
		assertEquals(stored.getLong(stored.getColumnIndex("notification_date_time")), alarm.getTriggerAtMs());
		assertEquals(1, stored.getLong(stored.getColumnIndex("notification_type")));
		// Sending the alarm's pending intent plays the alarm going off; idle() then lets the work
		// it starts post the notification.
		alarm.operation.send();
		idle();

		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the activity id cast to int; its title is the note title and its
		// text is the reminder text.
		Notification shown = shadowOf(notes).getNotification((int) act);
		assertEquals("Dentist", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Call the dentist", shown.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// A default of -1 makes a missing NOTE_ID extra fail against the real note id.
		assertEquals(note, open.getLongExtra("NOTE_ID", -1));
	}
}
