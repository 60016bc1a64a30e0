package com.syvetix.android.richtexteditor.ui.texteditor;

/**
 * Receives a colour picked in the colour grid and the grid position it was picked at.
 */
public interface OnColorSelectListener {
	public void onColorSelected(int position, int color);
}
