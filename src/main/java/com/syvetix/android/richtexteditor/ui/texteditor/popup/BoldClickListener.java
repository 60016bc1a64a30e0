package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.view.View;

class BoldClickListener implements View.OnClickListener {
	final TextStyleLayout owner;
	BoldClickListener(TextStyleLayout owner) {
        this.owner = owner;
    }
	@Override
	public void onClick(View v) {
		// 1 = bold
		owner.listener.setStyleToggle(1, owner.boldToggle.isChecked());
	}
}
