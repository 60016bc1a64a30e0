package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class ClearClickListener implements View.OnClickListener{
	final RichTextEditor editor;
	ClearClickListener(RichTextEditor editor) {
	    this.editor = editor;
	}
	@Override
	public void onClick(View v) {
		// Each click calls editor.undo.
		editor.undo();
	}
	
}
