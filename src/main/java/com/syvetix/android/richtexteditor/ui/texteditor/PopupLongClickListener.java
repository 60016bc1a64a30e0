/*
 * On a long click, opens a ColorPickerDialog built from the editor's context and listener.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

import com.syvetix.android.richtexteditor.ui.a.ColorPickerDialog;

class PopupLongClickListener implements View.OnLongClickListener {
	final RichTextEditor editor;
	PopupLongClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
	
	@Override
	public boolean onLongClick(View v) {
		new ColorPickerDialog(editor.context, editor.listener).show();
		// Returning true marks the long click as consumed, so no other long-click handling runs
		// for it.
		return true;
	}

}
