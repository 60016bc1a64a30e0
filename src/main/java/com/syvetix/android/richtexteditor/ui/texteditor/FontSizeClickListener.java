package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class FontSizeClickListener implements View.OnClickListener {
	final RichTextEditor editor;
	FontSizeClickListener(RichTextEditor editor) {
		this.editor = editor;
    }
	@Override
    public void onClick(View v) {
		// The button is flipped first, so style 1 (bold) gets its new state.
		editor.boldButton.toggleState();
		// 1 = bold
		editor.setStyleToggle(1, editor.boldButton.isOn());
    }
}
