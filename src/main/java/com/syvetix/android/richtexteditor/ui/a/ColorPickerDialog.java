package com.syvetix.android.richtexteditor.ui.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.syvetix.android.richtexteditor.richtexteditor.R;
import com.syvetix.android.richtexteditor.ui.texteditor.IntCallback;
import com.syvetix.android.richtexteditor.ui.texteditor.OnColorSelectListener;
import com.syvetix.android.richtexteditor.ui.view.ColorGridAdapter;
import com.syvetix.android.richtexteditor.ui.view.ColorGridView;
import com.syvetix.android.richtexteditor.ui.view.ColorPickerView;
import com.syvetix.android.richtexteditor.util.DebugLog;

/**
 * Dialog that pairs a grid of stored colors with a color picker. Picker changes are written into
 * the selected grid cell. The last color chosen in either is the one that OK reports.
 */
public class ColorPickerDialog extends Dialog implements IntCallback, OnColorSelectListener
{
    int color;
    ColorGridView colorGrid;
    private Context context;
    private float[] hsv;
    IntCallback listener;
    private ColorPickerView colorPicker;
    private int selectedPosition;
    
    public ColorPickerDialog(final Context context, final IntCallback listener) {
        super(context);
        // colorToHSV fills three slots: hue, saturation and value.
        this.hsv = new float[3];
        this.listener = listener;
        this.context = context;
    }
    
    /**
     * Only usable after onCreate has created the grid.
     */
    protected void storeColors() {
        DebugLog.debug("ColorPickerDialog", "storeColors");
        this.colorGrid.saveColors();
    }
    
    @Override
    public void onValue(final int color) {
        // Writes to the cell chosen by the last onColorSelected, which is position 0 before any
        // selection.
        this.colorGrid.setColorAt(this.selectedPosition, color);
        this.color = color;
    }
    
    @Override
    public void onColorSelected(final int selectedPosition, int value) {
        DebugLog.debug("ColorPickerDialog", "OnColorSelected position=" + selectedPosition);
        this.selectedPosition = selectedPosition;
        this.color = value;
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        DebugLog.debug("ColorPickerDialog", "onCreate");
        super.onCreate(bundle);
        Color.colorToHSV(this.color, this.hsv);
        // The content view must be set before the findViewById calls below, or they return null.
        this.setContentView(R.layout.color_picker_dialog);
        this.setTitle(R.string.string_select_color);
        this.findViewById(R.id.color_picker_ok).setOnClickListener(new OkClickListener(this));
        this.findViewById(R.id.color_picker_cancel).setOnClickListener(new CancelClickListener(this));
        final FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.color_grid);
        this.colorGrid = new ColorGridView(this.context);
        this.colorGrid.setOnColorSelectListener(this);
        frameLayout.addView(this.colorGrid);
        ((ColorGridAdapter)this.colorGrid.getAdapter()).reload();
        this.colorPicker = (ColorPickerView)this.findViewById(R.id.color_picker);
        this.colorPicker.setAlphaSliderVisible(true);
        // This dialog gets both grid selections (onColorSelected) and picker changes (onValue).
        this.colorPicker.setOnColorChangedListener(this);
    }
}
