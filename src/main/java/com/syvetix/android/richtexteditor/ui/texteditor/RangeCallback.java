package com.syvetix.android.richtexteditor.ui.texteditor;

/**
 * Receives a start and end offset.
 */
public interface RangeCallback {
	public void onRange(int start, int end);
}
