/*
 * Shows the due activities in a list and turns a row tap into a note selection. setPersistance
 * must be called before updateList or any tap, because both read the database field. setListener
 * is optional: with no listener, a tap still looks up the note id and is then dropped.
 */
package com.syvetix.android.qnote.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnNoteSelectListener;

/**
 * The due activities of all notes. A tap reports the activity's note and its title.
 */
public class TodoListView extends ListView implements AdapterView.OnItemClickListener {
	private DbPersistence database;
	private OnNoteSelectListener listener;

	public TodoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void setPersistance(DbPersistence database) {
		this.database = database;
	}

	public void setListener(OnNoteSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * getLayoutParams returns null until the view has been given layout params, so this is only
	 * usable once the list sits in a layout.
	 */
	public void setHeight(int height) {
		getLayoutParams().height = height;
		requestLayout();
	}

	public void updateList() {
		setAdapter(new TodoListAdapter(getContext(), database.queryDueActivities(-1)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id is an activity id, so it is mapped to its note id before the title is
		// fetched.
		long noteId = database.getActivityNoteId(id);
		if (listener != null) {
			listener.onNoteSelected(noteId, database.getNoteTitle(noteId));
		}
	}
}
