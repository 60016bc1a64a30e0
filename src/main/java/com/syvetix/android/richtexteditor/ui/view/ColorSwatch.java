/*
 * A square view that can be marked active, and draws a black frame while it is. Its side follows
 * the width it is offered, and falls back to 40 dp when that width is unspecified or zero.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A square cell of the colour grid; the active cell is framed.
 */
public class ColorSwatch extends View {
	private boolean active = false;
	private final Paint framePaint = new Paint();

	public ColorSwatch(Context context) {
		super(context);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
		framePaint.setColor(Color.BLACK);
	}

	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || size == 0) {
			size = (int) (40 * getResources().getDisplayMetrics().density);
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (active) {
			// The rectangle is inset by half the 4 px stroke, so the whole frame stays inside the
			// view's bounds.
			canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, framePaint);
		}
	}
}
