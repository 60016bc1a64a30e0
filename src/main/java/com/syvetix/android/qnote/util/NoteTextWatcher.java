/*
 * Watches edits to a rich text field and logs when a changed range touches image spans.
 * afterTextChanged keeps the latest Editable, and the two earlier callbacks do nothing until it
 * has been stored once. All output goes through DebugLog, so nothing is logged without the license
 * flag.
 */
package com.syvetix.android.qnote.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

public class NoteTextWatcher implements TextWatcher{

	private Editable editable;
	private Context context;

	public NoteTextWatcher(Activity acti) {
		this.context = acti.getApplicationContext();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		this.editable = s;
		if (editable != null) {
			DebugLog.debug("QNoteTextWatcher", "afterTextChanged " + editable.getClass().getName());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Copying s keeps the span lookup on a snapshot of the text about to be replaced, from
		// start to start plus count.
		SpannableStringBuilder ret = new SpannableStringBuilder(s);
		if (editable != null) {
			DebugLog.debug("QNoteTextWatcher", "beforeTextChanged " + editable.getClass().getName());
			TouchableImageSpan spans[] = ret.getSpans(start, start + count, TouchableImageSpan.class);
			if (spans.length >0) {
				DebugLog.debug("QNoteTextWatcher", "onTextChanged start="+start + " count="+count+ " char="+ s);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		SpannableStringBuilder ret = new SpannableStringBuilder(s);
		if (editable != null) {
			DebugLog.debug("QNoteTextWatcher", "onTextChanged " + ret.getClass().getName());
			// Looks in the Editable from the previous afterTextChanged, not in s, over the range
			// of newly inserted characters.
			TouchableImageSpan spans[] = editable.getSpans(start, start + count, TouchableImageSpan.class);
			if (spans.length >0) {
				DebugLog.debug("QNoteTextWatcher", "onTextChanged start="+start+" before="+before + " count="+count+ " char="+ s);
			}
		}
	}
}
