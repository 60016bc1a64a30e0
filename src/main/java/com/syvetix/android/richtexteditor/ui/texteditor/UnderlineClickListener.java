/*
 * On a click, toggles the editor's underline button and passes its new state to the editor's
 * onUnderlineChanged.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.view.View;

class UnderlineClickListener implements View.OnClickListener{
	final RichTextEditor editor;
    UnderlineClickListener(RichTextEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void onClick(View v) {
    	editor.underlineButton.toggleState();
    	editor.onUnderlineChanged(editor.underlineButton.isOn());
    }
}
