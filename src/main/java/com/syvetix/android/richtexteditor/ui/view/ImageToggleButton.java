/*
 * An image button that keeps an on/off flag and, when on, paints a translucent rounded rectangle
 * over its image. toggleState and setChecked both change the flag and request a redraw, so the
 * highlight follows the flag. isOn reads the flag.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageToggleButton extends ImageButton {

	public ImageToggleButton(Context context) {
		super(context);
	}

	public ImageToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	private boolean checked = false;
	
	public final boolean isOn() {
		return checked;
	}
	
	public void toggleState() {
		checked = !checked;
		// invalidate schedules onDraw, so the highlight appears or disappears right away.
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The base image is drawn first, so the highlight is layered on top of it.
		super.onDraw(canvas);
		
		int color = 0x330909AA;

		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// The rectangle is inset 3 pixels on each side. For a 48x48 button it spans 3,3 to 45,45.
		RectF rect = new RectF(3, 3, getWidth()-3, getHeight()-3);
		
		if (checked) {
			canvas.drawRoundRect(rect, 3, 3, paint);
			paint.setColor(Color.BLACK);
		}
	}

	/**
	 * Unlike toggleState, this sets a given value, so calling it twice with true leaves the button
	 * on.
	 */
	public final void setChecked(final boolean checked) {
		this.checked = checked;
		invalidate();
	}

}
