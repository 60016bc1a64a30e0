/*
 * Reports a click on the bold toggle as a Typeface.BOLD style change with the toggle's checked
 * state.
 */
package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.graphics.Typeface;
import android.view.View;

class BoldClickListener implements View.OnClickListener {
	final TextStyleLayout owner;
	BoldClickListener(TextStyleLayout owner) {
        this.owner = owner;
    }
	@Override
	public void onClick(View v) {
		// ToggleButton flips its checked state before onClick runs, so isChecked already gives the
		// new value.
		owner.listener.setStyleToggle(Typeface.BOLD, owner.boldToggle.isChecked());
	}
}
