package com.syvetix.android.qnote.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetix.android.qnote.R;
import com.syvetix.android.qnote.util.NoteStatus;

/**
 * One activity of a note: its date (the due date, or the creation date when it has none), its
 * comment in the status colour, and an alarm mark when an alarm is set.
 */
public class ActivityRowView extends LinearLayout {
	private final TextView dateView;
	private final TextView commentView;
	private final View typeView;

	public ActivityRowView(Context context) {
		super(context);
		inflate(context, R.layout.activitylist_item, this);
		dateView = (TextView) findViewById(R.id.create_date);
		commentView = (TextView) findViewById(R.id.list_act_comment);
		typeView = findViewById(R.id.image_activity_type);
	}

	public void bind(Cursor cursor) {
		long due = cursor.getLong(cursor.getColumnIndex("due_date"));
		Time t = new Time();
		t.set(due > 0 ? due : cursor.getLong(cursor.getColumnIndex("create_date")));
		dateView.setText(t.format("%Y-%m-%d"));
		commentView.setText(cursor.getString(cursor.getColumnIndex("comment")));
		commentView.setTextColor(NoteStatus.getStatusColor(getContext(), cursor));
		typeView.setVisibility(cursor.getLong(cursor.getColumnIndex("notification_date_time")) > 0 ? VISIBLE : GONE);
	}
}
