/*
 * On a click, asks the editor to show the text style popup by calling toggleStylePopup with true.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class StyleClickListener implements View.OnClickListener {
	final RichTextEditor editor;
	StyleClickListener(RichTextEditor editor) {
		this.editor = editor;
    }
	@Override
    public void onClick(View v) {
		editor.toggleStylePopup(true);		
    }

}
