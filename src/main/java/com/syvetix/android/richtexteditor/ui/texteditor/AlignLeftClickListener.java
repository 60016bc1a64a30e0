/*
 * Handles a click on the left alignment button by unchecking the right and centre buttons and
 * passing start-side alignment to the editor.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.text.Layout;
import android.view.View;

class AlignLeftClickListener implements View.OnClickListener {
    final RichTextEditor editor;
    AlignLeftClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
	@Override
    public void onClick(View v) {
		editor.alignLeftButton.toggleState();
		editor.alignRightButton.setChecked(false);
		editor.alignCenterButton.setChecked(false);
		// ALIGN_NORMAL is the start-side alignment, which is left in left-to-right text, and isOn
		// is read after toggleState.
		editor.applyAlignment(Layout.Alignment.ALIGN_NORMAL, editor.alignLeftButton.isOn());
    }
}
