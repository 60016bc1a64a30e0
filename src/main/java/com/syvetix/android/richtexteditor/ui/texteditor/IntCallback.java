/*
 * Callback that receives a single int result through onValue.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

public interface IntCallback {
	public void onValue(int result);
}
