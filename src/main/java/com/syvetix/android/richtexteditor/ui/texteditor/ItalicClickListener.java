package com.syvetix.android.richtexteditor.ui.texteditor;

import android.graphics.Typeface;
import android.view.View;

class ItalicClickListener implements View.OnClickListener {
    final RichTextEditor editor;
    ItalicClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void onClick(View v) {
    	// The button is flipped first, so italic gets its new state.
    	editor.italicButton.toggleState();
    	editor.setStyleToggle(Typeface.ITALIC, editor.italicButton.isOn());
    }
}
