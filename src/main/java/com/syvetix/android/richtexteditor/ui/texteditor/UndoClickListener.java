/*
 * Keeps only the editor it was built with and delegates all undo work to it, so the history lives
 * in the editor.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class UndoClickListener implements View.OnClickListener{
	final RichTextEditor editor;
	UndoClickListener(RichTextEditor editor) {
	    this.editor = editor;
	}
	@Override
	public void onClick(View v) {
		// Each click calls editor.undo.
		editor.undo();
	}
	
}
