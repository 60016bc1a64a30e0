/*
 * Draws an HSV colour picker and turns touches into colours. The three area rectangles are
 * recomputed from the current size on every draw and touch, so a resize or a change to the alpha
 * bar's visibility needs no extra bookkeeping. hsv and alpha hold the picked colour. A touch-down
 * chooses the area a gesture edits, later moves keep editing that area even outside it, and each
 * handled event redraws and reports the ARGB colour.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvetix.android.richtexteditor.ui.texteditor.IntCallback;

/**
 * Picks a colour: a saturation/value square, a hue bar at its right and, when shown, an alpha bar
 * below. Each touch reports the colour under it to the listener.
 */
public class ColorPickerView extends View {
	/**
	 * The first and last stops are the same colour, so the top and bottom ends of the hue bar
	 * match.
	 */
	private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
			0xFFFFFF00, 0xFFFF0000 };

	/**
	 * Hue in degrees, saturation and value as fractions from 0 to 1; it starts at hue 0, fully
	 * saturated and bright.
	 */
	private final float[] hsv = { 0f, 1f, 1f };
	private int alpha = 0xFF;
	private boolean alphaSliderVisible = false;
	private IntCallback listener;
	private final Paint paint = new Paint();
	private final float barWidth;
	private final float spacer;
	/** The area the touch began in: 0 square, 1 hue bar, 2 alpha bar. */
	private int touchedArea = -1;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Both sizes are in dp converted to pixels; at density 2 the bars are 60 px wide and the
		// gap is 20 px.
		barWidth = 30 * density;
		spacer = 10 * density;
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		invalidate();
	}

	public void setOnColorChangedListener(IntCallback listener) {
		this.listener = listener;
	}

	private RectF squareRect() {
		// When the alpha bar is shown, the square and the hue bar end barWidth plus spacer above
		// the bottom. For example, height 400, barWidth 60 and spacer 20 give a bottom of 320.
		float bottom = getHeight() - (alphaSliderVisible ? barWidth + spacer : 0);
		return new RectF(0, 0, getWidth() - barWidth - spacer, bottom);
	}

	private RectF hueRect() {
		return new RectF(getWidth() - barWidth, 0, getWidth(), squareRect().bottom);
	}

	private RectF alphaRect() {
		return new RectF(0, getHeight() - barWidth, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF square = squareRect();
		Shader value = new LinearGradient(square.left, square.top, square.left, square.bottom,
				Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(square.left, square.top, square.right, square.top,
				Color.WHITE, Color.HSVToColor(new float[] { hsv[0], 1f, 1f }), Shader.TileMode.CLAMP);
		// Multiplying the white-to-black vertical ramp by the white-to-hue horizontal ramp puts
		// the pure hue in the top right corner and black along the whole bottom edge.
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(square, paint);
		RectF hue = hueRect();
		paint.setShader(new LinearGradient(hue.left, hue.top, hue.left, hue.bottom, HUES, null,
				Shader.TileMode.CLAMP));
		canvas.drawRect(hue, paint);
		if (alphaSliderVisible) {
			RectF bar = alphaRect();
			int color = Color.HSVToColor(hsv);
			paint.setShader(new LinearGradient(bar.left, bar.top, bar.right, bar.top,
					color | 0xFF000000, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(bar, paint);
		}
		// The paint is shared across draws, so its shader is cleared after use.
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The area is chosen only on ACTION_DOWN. A down outside every area leaves -1, and the
			// false return then means the view gets no further events of that gesture.
			touchedArea = squareRect().contains(x, y) ? 0 : hueRect().contains(x, y) ? 1
					: alphaSliderVisible && alphaRect().contains(x, y) ? 2 : -1;
		}
		if (touchedArea < 0) {
			return false;
		}
		RectF area = touchedArea == 0 ? squareRect() : touchedArea == 1 ? hueRect() : alphaRect();
		// The touch is converted to fractions of the chosen area and clamped, so dragging past an
		// edge pins the value at that edge.
		float fx = clamp((x - area.left) / area.width());
		float fy = clamp((y - area.top) / area.height());
		if (touchedArea == 0) {
			hsv[1] = fx;
			hsv[2] = 1f - fy;
		} else if (touchedArea == 1) {
			// The top of the bar gives 360, which wraps to 0, and the bottom gives 0; fy 0.25
			// gives hue 270.
			hsv[0] = 360f - fy * 360f;
			if (hsv[0] >= 360f) {
				hsv[0] = 0f;
			}
		} else {
			// The left edge gives 255 and the right edge 0; fx 0.5 gives round(127.5) = 128.
			alpha = Math.round(255 * (1f - fx));
		}
		invalidate();
		if (listener != null) {
			listener.onValue(Color.HSVToColor(alpha, hsv));
		}
		return true;
	}

	private static float clamp(float f) {
		return Math.max(0f, Math.min(1f, f));
	}
}
