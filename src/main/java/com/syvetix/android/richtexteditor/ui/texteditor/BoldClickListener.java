package com.syvetix.android.richtexteditor.ui.texteditor;

import android.graphics.Typeface;
import android.view.View;

class BoldClickListener implements View.OnClickListener {
	final RichTextEditor editor;
	BoldClickListener(RichTextEditor editor) {
		this.editor = editor;
    }
	@Override
    public void onClick(View v) {
		// The button is flipped first, so bold gets its new state.
		editor.boldButton.toggleState();
		editor.setStyleToggle(Typeface.BOLD, editor.boldButton.isOn());
    }
}
