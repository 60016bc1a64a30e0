/*
 * Handles a click on the right alignment button by unchecking the left and centre buttons and
 * passing end-side alignment to the editor.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.text.Layout;
import android.view.View;

class AlignRightClickListener implements View.OnClickListener {
    final RichTextEditor editor;
    AlignRightClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
    @Override
    public void onClick(View v) {
    	editor.alignRightButton.toggleState();
    	editor.alignLeftButton.setChecked(false);
    	editor.alignCenterButton.setChecked(false);
    	// ALIGN_OPPOSITE is the end-side alignment, which is right in left-to-right text, and isOn
    	// is read after the toggle so the state is current.
    	editor.applyAlignment(Layout.Alignment.ALIGN_OPPOSITE, editor.alignRightButton.isOn());
    }
}
