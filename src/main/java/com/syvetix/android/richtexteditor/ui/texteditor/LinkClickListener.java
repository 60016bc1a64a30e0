/*
 * Keeps only the editor it was constructed with and hands all link work to that editor.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class LinkClickListener implements View.OnClickListener {
	final RichTextEditor editor;
	LinkClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
	@Override
	public void onClick(View v) {
		// Ignores which view was clicked.
		editor.requestLink();
	}
	
}
