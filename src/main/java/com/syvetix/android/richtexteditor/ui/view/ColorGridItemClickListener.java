/*
 * Handles taps on grid cells. It moves the active highlight from the previously tapped swatch to
 * the new one and reports the cell's position and color to the grid's listener. It reads and
 * writes the grid's package-private fields directly.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ColorGridItemClickListener implements AdapterView.OnItemClickListener  {
    final ColorGridView grid;

    ColorGridItemClickListener(ColorGridView object) {
        grid = object;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Integer color;
        Log.d("ColorGrid", "onItemClick id="+id);
        // The swatch is deactivated first, so at most one swatch is active at a time. On the first
        // click there is none to deactivate.
        if (grid.selectedSwatch != null) {
            grid.selectedSwatch.setActive(false);
        }
        grid.selectedSwatch = (ColorSwatch) view;
        // The color comes through the adapter's getItem, which calls getColorAt, not from the
        // view.
        color = (Integer) grid.getAdapter().getItem(position);
        // colorSelectListener must be set before the first click.
        grid.colorSelectListener.onColorSelected(position, color);
        // The highlight is applied only after the callback returns, so an exception in the
        // callback leaves no swatch active.
        grid.selectedSwatch.setActive(true);
    }
}
