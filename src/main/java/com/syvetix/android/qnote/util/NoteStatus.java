/*
 * Classifies a note or activity row from its alarm, due and done timestamps, and maps the result
 * either to a colour resource or to a status word. Both methods follow the same decision tree, so
 * the colour and the word chosen for one row always correspond: red or dark red with overdue,
 * green with alarm, blue with done, black with log.
 */
package com.syvetix.android.qnote.util;

import android.content.Context;
import android.database.Cursor;

import com.syvetix.android.qnote.R;

public class NoteStatus {
	public static int getStatusColor(Context c, Cursor noteCursor) {
        int alarmIdx = noteCursor.getColumnIndex("notification_date_time");
        int dueIdx = noteCursor.getColumnIndex("due_date");
        int doneIdx = noteCursor.getColumnIndex("done_date");

        long alarmDate = noteCursor.getLong(alarmIdx);
        long dueDate = noteCursor.getLong(dueIdx);
        long doneDate = noteCursor.getLong(doneIdx);
        
        int ret_value = c.getResources().getColor(R.color.black);
        
        // A row with no due date (zero or less) is treated as a plain log entry, and a set done
        // date wins over any alarm or due time.
        if (dueDate > 0) {
        	if (doneDate == 0) {
        		// A passed alarm takes precedence: with the alarm at noon and the due date
        		// tomorrow, a check at 13:00 gives red even though the due date is still ahead.
        		if (System.currentTimeMillis() > alarmDate && alarmDate != 0){
        			ret_value = c.getResources().getColor(R.color.act_red);
        		} else {
        			if (System.currentTimeMillis() > dueDate){
        			ret_value = c.getResources().getColor(R.color.act_darkred);
        			} else {
        				ret_value = c.getResources().getColor(R.color.act_green);
        			}
        		}
        	} else {
        		ret_value = c.getResources().getColor(R.color.act_blue);
        	}
        } else {
        	ret_value = c.getResources().getColor(R.color.act_black);
        }
        return ret_value; 
	}

	public static String getStatusText(Context c, Cursor noteCursor) {
        int alarmIdx = noteCursor.getColumnIndex("notification_date_time");
        int dueIdx = noteCursor.getColumnIndex("due_date");
        int doneIdx = noteCursor.getColumnIndex("done_date");

        long alarmDate = noteCursor.getLong(alarmIdx);
        long dueDate = noteCursor.getLong(dueIdx);
        long doneDate = noteCursor.getLong(doneIdx);
        
        String ret_value;
        
        // Uses the same tree as getStatusColor; the words double as CSS class names in the mailed
        // report.
        if (dueDate > 0) {
        	if (doneDate == 0) {
        		if (System.currentTimeMillis() > alarmDate && alarmDate != 0){
        			ret_value = "overdue";
        		} else {
        			if (System.currentTimeMillis() > dueDate){
        			ret_value = "overdue";
        			} else {
        				ret_value = "alarm";
        			}
        		}
        	} else {
        		ret_value = "done";
        	}
        } else {
        	ret_value = "log";
        }
        return ret_value; 
	}
}
