/*
 * Finishes the hosting activity on a click; the editor's context must be an Activity, or the cast
 * throws.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.app.Activity;
import android.view.View;

class FinishClickListener implements View.OnClickListener{
	final RichTextEditor editor;
	FinishClickListener(RichTextEditor editor) {
		this.editor = editor;
    }
	@Override
	public void onClick(View v) {
		((Activity)editor.context).finish();
	}
}
