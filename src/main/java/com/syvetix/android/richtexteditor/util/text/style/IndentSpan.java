package com.syvetix.android.richtexteditor.util.text.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.style.LeadingMarginSpan;

/**
 * A paragraph span that adds a fixed leading margin to every line and draws nothing.
 */
public class IndentSpan implements ParcelableSpan, LeadingMarginSpan {
    private final int margin;


    public IndentSpan() {
        // The default margin is 30 pixels.
        margin = 30;
    }

    public IndentSpan(int val) {
        margin = val;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the leading margin this span adds to every line of the paragraph.
     *
     * @param first true if the request is for the first line of a paragraph,
     *              false if for subsequent lines
     * @return the offset for the margin.
     */
    @Override
    public int getLeadingMargin(boolean first) {
        // The first line and later lines get the same margin.
        return margin;
    }

    /**
     * Draws nothing; the span only adds the margin.
     *
     * @param c      the canvas
     * @param p      the paint
     * @param x      the current position of the margin
     * @param dir    the base direction of the paragraph; if negative, the margin
     *               is to the right of the text, otherwise it is to the left.
     * @param top    the top of the line
     * @param baseline the baseline of the line
     * @param bottom the bottom of the line
     * @param text   the text
     * @param start  the start of the line
     * @param end    the end of the line
     * @param first  true if this is the first line of its paragraph
     * @param layout the layout containing this line
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    /**
     * The framework's id of a plain leading margin, so that parceled text comes back with the
     * same indent as a LeadingMarginSpan.Standard.
     */
    @Override
    public int getSpanTypeId() {
        return 10;
    }

    @Override
    public int getSpanTypeIdInternal() {
        return getSpanTypeId();
    }

    @Override
    public void writeToParcelInternal(Parcel dest, int flags) {
        writeToParcel(dest, flags);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first line's margin, then the other lines', as LeadingMarginSpan.Standard reads
        // them; both are this margin.
        dest.writeInt(margin);
        dest.writeInt(margin);

    }
}
