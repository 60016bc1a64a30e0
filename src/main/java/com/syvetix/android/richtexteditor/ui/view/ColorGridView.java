/*
 * A four-column grid of color swatches backed by the preference-stored palette adapter. On
 * construction it creates the adapter, attaches the item click listener once and loads the colors.
 * Edits go through setColorAt and become persistent only after saveColors. The click listener
 * reads and updates selectedSwatch and colorSelectListener directly, so those fields are
 * package-private.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.syvetix.android.richtexteditor.ui.texteditor.OnColorSelectListener;

public class ColorGridView extends GridView {

    private Context context;

    private ColorGridAdapter adapter = null;
    /**
     * Written by the click listener to track which swatch is highlighted.
     */
    ColorSwatch selectedSwatch;
    /**
     * Called on every cell tap, so it must be set before the user can click.
     */
    OnColorSelectListener colorSelectListener;

    public ColorGridView(Context c) {
        super(c);
        context = c;

        setupAdapter();
        configureLayout();

    }

    private void configureLayout() {
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        setScrollContainer(false);
        setScrollingCacheEnabled(false);
        setLayoutParams(params);
        // Four columns across 20 palette entries give five rows.
        setNumColumns(4);
    }

    private void setupAdapter() {
        // The null check makes the adapter and the click listener attach only on the first call.
        // Later calls reuse the adapter and only reload its colors from preferences.
        if (adapter == null) {
            adapter = new ColorGridAdapter(context);
            setOnItemClickListener(new ColorGridItemClickListener(this));
        }

        adapter.reload();
        // setAdapter rebinds the grid, so cells are rebuilt from the reloaded list.
        setAdapter(adapter);
    }

    public void reload() {
        setupAdapter();
    }

    public void setColorAt(int position, int color) {
        Log.d("ColorGrid", "setColor postion="+position);
        adapter.setColorAt(position, color);
        // The adapter does not notify observers on setColorAt, so invalidateViews is what redraws
        // the visible cells with the new color.
        this.invalidateViews();

    }

    public void saveColors() {
        adapter.save();
    }

    public void setOnColorSelectListener(final OnColorSelectListener callback) {
       colorSelectListener = callback;
    }
}
