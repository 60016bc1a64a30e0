/*
 * Turns a tapped item in the font size list into an int and passes it to the popup listener.
 */
package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.view.View;
import android.widget.AdapterView;

class FontSizeItemClickListener implements AdapterView.OnItemClickListener {
	final TextStyleLayout owner;
	FontSizeItemClickListener(TextStyleLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The item's text must be a plain integer such as "14"; any other text throws
		// NumberFormatException.
		owner.listener.onFontSizeSelected(Integer.valueOf(adapter
				.getItemAtPosition(pos).toString()));
	}
}
