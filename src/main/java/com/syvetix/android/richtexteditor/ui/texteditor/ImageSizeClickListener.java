package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class ImageSizeClickListener implements View.OnClickListener {
    final RichTextEditor editor;
    ImageSizeClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void onClick(View v) {
    	// The button is flipped first, so style 2 (italics) gets its new state.
    	editor.italicButton.toggleState();
    	// 2 = italics
    	editor.setStyleToggle(2, editor.italicButton.isOn());
    }
}
