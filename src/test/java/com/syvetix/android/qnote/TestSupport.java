/*
 * Helpers shared by the Robolectric tests. resetSingletons clears static fields by reflection, so
 * renaming one of those fields in the app breaks it with an AssertionError at run time, not at
 * compile time. launch and tap run the main looper until it is idle, so posted work has finished
 * when they return. rows, row, tap and contextItem find a row by the text StartApp prints for it,
 * which ties every lookup to what the adapter renders.
 */
package com.syvetix.android.qnote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvetix.android.qnote.appwidget.WidgetManager;
import com.syvetix.android.qnote.content.ContentStore;
import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.activity.HomeActivity;
import com.syvetix.android.qnote.ui.fragment.FolderListFragment;
import com.syvetix.android.qnote.ui.fragment.FolderNoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteListFragment;
import com.syvetix.android.qnote.ui.fragment.NoteViewerFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The app keeps process-wide singletons; Robolectric keeps one class loader across tests, so each
 * test drops them to start from its own fresh application and database. Also the few steps the
 * tests take as a person would: start the app, read and tap list rows, pick context menu items.
 */
public final class TestSupport {
	private TestSupport() {
	}

	public static void resetSingletons() {
		// The database is closed before its static field is cleared, so the old connection is not
		// left open when the next test creates a fresh instance.
		DbPersistence db = DbPersistence.getInstance();
		if (db != null) {
			db.close();
		}
		for (Class<?> c : new Class<?>[] { DbPersistence.class, ContentStore.class, FolderListFragment.class,
				FolderNoteListFragment.class, NoteListFragment.class, NoteViewerFragment.class }) {
			// Each listed class must declare a static field named instance.
			clear(c, "instance");
		}
		// Set back to 0, so the next launch does not inherit the previous test's value.
		HomeActivity.viewState = 0;
		try {
			// The widgets map is cleared in place, not replaced, so the field must hold a static
			// Map.
			Field widgets = WidgetManager.class.getDeclaredField("widgets");
			widgets.setAccessible(true);
			((Map<?, ?>) widgets.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void clear(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			// A null receiver only works for a static field; on an instance field, set throws
			// NullPointerException.
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static HomeActivity launch(Intent intent) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		idle();
		return home;
	}

	public static HomeActivity launch() {
		// A bare MAIN intent with no category or class set; buildActivity supplies HomeActivity
		// itself.
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of each row, as StartApp prints it. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Each row is built fresh with a null convertView, so rows that are off screen are read
		// too and no recycled view is reused.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(StartApp.text(adapter.getView(i, null, list)));
		}
		return rows;
	}

	public static int row(ListView list, String text) {
		int position = rows(list).indexOf(text);
		if (position < 0) {
			// The message lists the rows found, so a failing test shows what the list actually
			// held.
			throw new AssertionError("No row " + text + " in " + rows(list));
		}
		return position;
	}

	public static void tap(ListView list, String text) {
		int position = row(list, text);
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/** A context menu item picked on a list row. */
	public static RoboMenuItem contextItem(int itemId, ListView list, String text) {
		final int position = row(list, text);
		final long id = list.getItemIdAtPosition(position);
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The menu info carries only the position and id, so a handler that reads
				// targetView gets null.
				return new AdapterView.AdapterContextMenuInfo((View) null, position, id);
			}
		};
	}
}
