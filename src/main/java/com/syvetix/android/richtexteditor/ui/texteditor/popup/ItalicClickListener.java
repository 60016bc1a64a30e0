package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.view.View;

class ItalicClickListener implements View.OnClickListener {
	final TextStyleLayout owner;
	ItalicClickListener(TextStyleLayout owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// 2 = italics
		owner.listener.setStyleToggle(2, owner.italicToggle.isChecked());
	}
}
