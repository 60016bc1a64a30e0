/*
 * Passes the underline toggle's checked state, already flipped by the click, to the popup
 * listener's onUnderlineChanged.
 */
package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.view.View;

class UnderlineClickListener implements View.OnClickListener {
	final TextStyleLayout owner;
	UnderlineClickListener(TextStyleLayout owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.listener.onUnderlineChanged(owner.underlineToggle.isChecked());
	}
}
