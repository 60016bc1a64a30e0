package com.syvetix.android.qnote.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.syvetix.android.qnote.database.DbPersistence;
import com.syvetix.android.qnote.ui.OnItemSelectListener;

/**
 * The activities of one note. A tap reports the row and the activity id; the item id of a row is
 * the activity's _id, so a long press menu gets it too.
 */
public class ActivitiesView extends ListView implements AdapterView.OnItemClickListener {
	private DbPersistence database;
	private OnItemSelectListener listener;

	public ActivitiesView(Context context) {
		super(context);
		setOnItemClickListener(this);
	}

	public void setPersistance(DbPersistence database) {
		this.database = database;
	}

	public void setListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the note's activities and says whether it has any.
	 */
	public boolean hasActivities(long noteId) {
		Cursor cursor = database.queryNoteActivities(noteId);
		setAdapter(new CursorAdapter(getContext(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
			@Override
			public View newView(Context context, Cursor c, ViewGroup parent) {
				return new ActivityRowView(context);
			}

			@Override
			public void bindView(View view, Context context, Cursor c) {
				((ActivityRowView) view).bind(c);
			}
		});
		return cursor.getCount() > 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onItemSelected((ActivityRowView) view, id);
		}
	}
}
