package com.syvetix.android.qnote.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.util.NoteStatus;

public class TodoListAdapter extends CursorAdapter {
	private LayoutInflater inflater = null;
	private int dueDateColumn = -1;
	private int commentColumn = -1;

	public TodoListAdapter(Context context, Cursor c) {
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		
		this.inflater = LayoutInflater.from(context);
		
		// getColumnIndex returns -1 for an absent column, so the cursor given here must already
		// hold both columns.
		this.dueDateColumn = c.getColumnIndex("due_date");
		this.commentColumn = c.getColumnIndex("comment");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView comment = (TextView) view.findViewById(R.id.list_act_comment);
		TextView date = (TextView) view.findViewById(R.id.create_date);
		
		String com = cursor.getString(commentColumn);
		long due = cursor.getLong(dueDateColumn);
		
		Time t = new Time();
		// Time.set(long) takes milliseconds since the epoch, so due_date is read as a millisecond
		// timestamp.
		t.set(due);
		
		comment.setText(com);
		int color = NoteStatus.getStatusColor(context, cursor);
		comment.setTextColor(color);
		date.setText(t.format("%Y-%m-%d"));		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.todolist_item, null);
	}
}
