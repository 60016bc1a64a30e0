/*
 * Handles a click on the centre alignment button by unchecking the left and right buttons and
 * passing centre alignment to the editor.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.text.Layout;
import android.view.View;

class AlignCenterClickListener implements View.OnClickListener{
	final RichTextEditor editor;
    AlignCenterClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
	@Override
	public void onClick(View v) {
		editor.alignCenterButton.toggleState();
		editor.alignRightButton.setChecked(false);
		editor.alignLeftButton.setChecked(false);
		// isOn is read after toggleState, so the editor gets the state this click produced and can
		// apply or clear centre alignment.
		editor.applyAlignment(Layout.Alignment.ALIGN_CENTER, editor.alignCenterButton.isOn());
	}
}
