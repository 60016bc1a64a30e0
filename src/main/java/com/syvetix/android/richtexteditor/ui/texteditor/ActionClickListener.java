package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final RichTextEditor editor;
	ActionClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
	@Override
	public void onClick(View v) {
		// Ignores which view was clicked.
		editor.requestLink();
	}
	
}
