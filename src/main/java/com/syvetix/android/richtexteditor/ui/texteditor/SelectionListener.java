/*
 * WriterEditText calls this with the new selection start and end offsets.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

public interface SelectionListener {
	public void onSelectionChanged(int selStart,int selEnd);
}
