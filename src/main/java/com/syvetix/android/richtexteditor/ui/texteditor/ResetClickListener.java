package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class ResetClickListener implements View.OnClickListener{
	final RichTextEditor editor;
	ResetClickListener(RichTextEditor editor) {
	    this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
		// Each click only calls notifyPersistence.
		editor.notifyPersistence();
    } 
}
