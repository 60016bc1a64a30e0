/*
 * Reports a click on the italic toggle as a Typeface.ITALIC style change with the toggle's checked
 * state.
 */
package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.graphics.Typeface;
import android.view.View;

class ItalicClickListener implements View.OnClickListener {
	final TextStyleLayout owner;
	ItalicClickListener(TextStyleLayout owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The toggle has already flipped when onClick runs, so isChecked gives the state after the
		// click.
		owner.listener.setStyleToggle(Typeface.ITALIC, owner.italicToggle.isChecked());
	}
}
