package com.syvetix.android.richtexteditor.util.text.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;

import com.syvetix.android.richtexteditor.ui.texteditor.WriterEditText;
import com.syvetix.android.richtexteditor.util.DebugLog;

/**
 * An image span that can be selected and resized by a horizontal drag. It records where it was
 * last drawn, so the selection frame can be drawn later.
 */
public class TouchableImageSpan extends ResourceImageSpan implements UpdateAppearance {
    private Rect bounds;
    private boolean selected = false;
    private float aspectRatio;
    private float x;
    private int y;
    private float touchX=0;

    public TouchableImageSpan(Drawable drawable, String source, int verticalAlignment) {
        super(drawable, source, verticalAlignment);
    }


    /**
     * Draws the selection frame, when selected, at the position of the last draw shifted by the given offset.
     *
     * @param canvas  the canvas
     * @param offsetX horizontal offset
     * @param offsetY vertical offset
     */
    public void drawWithOffset(Canvas canvas, float offsetX, float offsetY) {
        DebugLog.debug("TouchableImageSpan", "xpos=" + x + " ypos=" + y + " offX=" + offsetX + " offY=" + offsetY);

        canvas.save();
        // x and y are the values recorded by the last draw call. The offsets move them into the
        // caller's canvas.
        canvas.translate(x+offsetX, y+offsetY);
        if (selected) {
            Paint p = new Paint();
            p.setColor(Color.RED);
            p.setStrokeWidth(3);
            p.setStyle(Paint.Style.STROKE);

            // bounds is assigned only on ACTION_DOWN, so drawing the frame or calling getWidth
            // needs a prior DOWN.
            canvas.drawRect(bounds, p);

        }

        canvas.restore();
    }

    public void setSelected(boolean on) {
        selected = on;
    }

    public boolean onTouch(WriterEditText widget, MotionEvent event) {
        boolean run = false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                setSelected(false);
                widget.reloadImage(this);
                run = true;
                break;
            case MotionEvent.ACTION_DOWN:
                bounds = new Rect(getDrawable().getBounds());
                // The ratio is height over width of bounds starting at 0,0. For example, 200x100
                // gives 0.5.
                aspectRatio = (float) bounds.bottom / (float) bounds.right;
                touchX = event.getX();
                run = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // resize keeping the aspect ratio while selected
                if (selected) {
                    // dx is the change since the last event. With right at 200 and a 30 px move,
                    // right becomes 230 and bottom becomes 115.
                    float dx = event.getX() - touchX;
                    touchX = event.getX();
                    dx += bounds.right;
                    bounds.right = (int) dx;
                    bounds.bottom = (int) (dx * aspectRatio);
                    widget.invalidate();
                    run = true;
                }
                break;
        }
        return run;
    }

    public int getWidth() {
        return bounds.width();
    }

    /**
     * Draws the drawable aligned to the bottom or the baseline of the line and remembers its position.
     *
     * @param canvas the canvas
     * @param text the text the span is attached to
     * @param start the start index in the text
     * @param end the end index in the text
     * @param x the leading edge of where the span should be drawn
     * @param top the top of the line containing this span
     * @param y the baseline of the line
     * @param bottom the bottom of the line
     * @param paint the paint associated with the text
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
// Bottom-aligns the drawable with the line. With bottom 120, drawable bottom 100 and descent 8,
// transY is 20, or 12 with baseline alignment.
int transY = (bottom - (drawable.getBounds().bottom));

if (mVerticalAlignment == ALIGN_BASELINE) {
    transY -= paint.getFontMetricsInt().descent;
}

        canvas.save();
        canvas.translate(x, transY);
        // The position is stored for drawWithOffset.
        this.x = x;
        this.y = transY;

getDrawable().draw(canvas);

        canvas.restore();

    }
}
