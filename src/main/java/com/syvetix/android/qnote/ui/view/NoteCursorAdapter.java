package com.syvetix.android.qnote.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.syvetix.android.qnote.R;

/**
 * Note rows showing the title. The item at a position is the cursor moved to that row.
 */
public class NoteCursorAdapter extends CursorAdapter {

	public NoteCursorAdapter(Context context, Cursor c) {
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.noteslist_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.list_note_title))
				.setText(cursor.getString(cursor.getColumnIndex("title")));
	}
}
