/*
 * Routes touches in the editor to inline image spans so they can be selected and resized, and
 * falls back to normal cursor movement otherwise. One shared instance holds the active span
 * statically; onTouchEvent picks the span under the finger on down, forwards down, move and up
 * events to it, and clears it on up or cancel. claimTouch and setPressed act on that same active
 * span from outside, and claimTouch blocks the parent's touch interception, which an up or cancel
 * releases again.
 */
package com.syvetix.android.richtexteditor.util.text.movement;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.syvetix.android.richtexteditor.ui.texteditor.WriterEditText;
import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

public class TouchableMovementMethod extends ArrowKeyMovementMethod {
    private static TouchableMovementMethod instance;
    private static TouchableImageSpan activeSpan = null;

    public static TouchableMovementMethod getInstance(){
        if(instance == null)
            instance = new TouchableMovementMethod();
        return instance;
    }

    public static TouchableImageSpan getActiveSpan() {
        return activeSpan;
    }

    public void setPressed(boolean on) {
        if (activeSpan != null) {
            activeSpan.setSelected(on);
        }
    }
    /**
     * Keeps touch events on the widget while an image span is active and marks that span selected.
     *
     * @param widget the editor
     * @return whether an image span is active
     */
    public boolean claimTouch(TextView widget) {
        // Stopping the parent from intercepting keeps a scrolling container from taking over the
        // drag while the image is resized.
        if (activeSpan != null) {
            widget.getParent().requestDisallowInterceptTouchEvent(true);
            activeSpan.setSelected(true);
            widget.invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        boolean run = false;
        // Masking removes the pointer index bits so multi-touch events compare as their base
        // action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The widget must be a WriterEditText, since the spans call back into it to redraw and
        // reload images.
        WriterEditText editor = (WriterEditText)widget;

        // A cancelled gesture ends as an up does, without applying a resize.
        if (action == MotionEvent.ACTION_CANCEL && activeSpan != null) {
            activeSpan.setSelected(false);
            activeSpan = null;
            editor.getParent().requestDisallowInterceptTouchEvent(false);
        }

        if(action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_MOVE){
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates become layout coordinates by removing padding and adding scroll,
            // then map to a line and a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off  = layout.getOffsetForHorizontal(line, x);

            TouchableImageSpan[] link = buffer.getSpans(off, off, TouchableImageSpan.class);

            switch(action){
                case MotionEvent.ACTION_UP:
                    if(activeSpan != null) {
                        run = activeSpan.onTouch(editor, event);
                    }
                    activeSpan = null;
                    editor.getParent().requestDisallowInterceptTouchEvent(false);

                    break;
                case MotionEvent.ACTION_DOWN:
                    // Only the first image span at the touched offset becomes active.
                    if(link.length != 0){
                        activeSpan = link[0];
                        if(activeSpan != null)
                            run = activeSpan.onTouch(editor, event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (activeSpan != null)
                        run = activeSpan.onTouch(editor, event);
                    break;
            }

        }

        // When no span handled the event, including every cancel, ArrowKeyMovementMethod moves the
        // cursor as usual.
        if(!run)
            return super.onTouchEvent(editor, buffer, event);
        return run;
    }
}
