/*
 * Tints a standard Android button with a chosen color rather than replacing its background
 * drawable. The button keeps its drawable's shape and states, while setBackgroundColor lays the
 * color over it with an overlay blend.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * ColorButton used for selecting a color from Color Popup
 */
public class ColorButton extends Button {
    private Paint paint = new Paint();

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    
    /**
     * Applies the color as an OVERLAY color filter on the existing background drawable, so
     * getBackground() must not be null when this is called.
     */
    @Override
    public void setBackgroundColor(int i) {
    	paint.setColor(i);
    	this.getBackground().setColorFilter(new PorterDuffColorFilter(i, PorterDuff.Mode.OVERLAY));
    }
}
