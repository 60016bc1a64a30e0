/*
 * Forwards each click to the editor's requestAttachment, whichever view was clicked.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class AttachmentClickListener implements View.OnClickListener{
	final RichTextEditor editor;
	AttachmentClickListener(RichTextEditor editor) {
	    this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
		editor.requestAttachment();
    } 
}
