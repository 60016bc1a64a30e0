/*
 * Holds the editor it was built with and routes clicks to that editor, so the popup's shown or
 * hidden state lives in the editor.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class ColorClickListener implements View.OnClickListener {
    final RichTextEditor editor;
    ColorClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
    @Override
    public void onClick(View v) {
    	// Each click calls toggleColorPopup.
    	editor.toggleColorPopup();
    }
}
