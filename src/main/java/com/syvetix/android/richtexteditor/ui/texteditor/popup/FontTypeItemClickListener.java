/*
 * Passes the tapped item in the font type list to the popup listener as the chosen font type.
 */
package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.view.View;
import android.widget.AdapterView;

class FontTypeItemClickListener implements AdapterView.OnItemClickListener{
	final TextStyleLayout owner;
	FontTypeItemClickListener(TextStyleLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The item's toString text is passed on unchanged, so the list items' text is what the
		// listener receives.
		owner.listener.onFontTypeSelected(adapter
				.getItemAtPosition(pos).toString());
	}
}
