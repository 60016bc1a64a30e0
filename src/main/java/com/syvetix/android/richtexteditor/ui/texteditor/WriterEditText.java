/*
 * EditText for the rich text editor that works with TouchableMovementMethod: it draws the movement
 * method's active image span over the text and lets that method claim long clicks first. It
 * forwards selection changes to a SelectionListener and supplies a context action mode menu. As a
 * touch listener, it turns a two-finger pinch into scaling of the whole view, keeping the gesture
 * state in fields shared across onTouch calls. reloadImage swaps an image span for a freshly
 * loaded one over the same text range.
 */
package com.syvetix.android.richtexteditor.ui.texteditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Editable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.syvetix.android.richtexteditor.richtexteditor.R;
import com.syvetix.android.richtexteditor.util.DebugLog;
import com.syvetix.android.richtexteditor.util.html.ImageFileUrl;
import com.syvetix.android.richtexteditor.util.html.SimpleImageGetter;
import com.syvetix.android.richtexteditor.util.text.movement.TouchableMovementMethod;
import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

public class WriterEditText extends EditText implements
		ActionMode.Callback, View.OnTouchListener {
	private Context context;
	private SelectionListener selectionListener;

	private Paint paint;

	public WriterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0x800000AF);

		// onDraw reads the active span from the same TouchableMovementMethod class, and
		// onActionItemClicked and performLongClick use getInstance as well.
		setMovementMethod(TouchableMovementMethod.getInstance());
	}

	// The 3 states (events) which the user is trying to perform
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Gesture state: ACTION_DOWN sets DRAG, a wide enough second finger sets ZOOM, any finger lift
	 * sets NONE, and ACTION_MOVE reads it to decide whether to scale.
	 */
	int mode = NONE;

	// these PointF objects are used to record the point(s) the user is touching
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * oldDist and startScale are captured at second-finger-down; ZOOM is only entered when oldDist
	 * exceeds 10, so the scale division never uses a near-zero spacing.
	 */
	float oldDist = 1f;
	float startScale = 1f;

	/**
	 * ImageFileUrl locates the span's range in the text; if that range is valid, the old span is
	 * replaced by a new one loaded from the image path at the old width.
	 */
	public void reloadImage(TouchableImageSpan span){
		DebugLog.debug("WriterEditText", "reloadImage: ");
		Editable text = getText();
		// The width is read before the span is removed so the replacement keeps the same size.
		int width = span.getWidth();
		ImageFileUrl imageFileUrl = new ImageFileUrl(text, span);
		// With an invalid range, the text is left unchanged and no redraw is requested.
		if(imageFileUrl.hasValidRange()){
			text.removeSpan(span);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the range from extending
			// the image span.
			text.setSpan(imageFileUrl.getImageSpanFromPath(SimpleImageGetter.getInstance(), getResources(), width), imageFileUrl.getStart(), imageFileUrl.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			invalidate();
			DebugLog.debug("WriterEditText", "reloadImage: " + imageFileUrl);
		}
	}
	
	/**
	 * Scales the view itself, text and all, about pivotPoint, which is in the view's own
	 * coordinates.
	 */
	public void applyScale(Float scaleX, Float scaleY, PointF pivotPoint ){
		this.setPivotX(pivotPoint.x);
		this.setPivotY(pivotPoint.y);
		this.setScaleX(scaleX);
		this.setScaleY(scaleY);
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Both branches return false, so the framework treats the item as not handled.
		if(item.getItemId() == R.id.menu_item1){
			DebugLog.debug("WriterEditText", "menu_item1 pressed");
			TouchableMovementMethod.getInstance().setPressed(true);
			invalidate();
			return false;
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.actionbar_context_menu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		TouchableImageSpan span = TouchableMovementMethod.getActiveSpan();
		if(span!= null){
			span.drawWithOffset(canvas, this.getPaddingLeft(), this.getPaddingTop());
		}
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false reports that the menu was not changed.
		return false;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// No listener exists until setOnSelectionChangedListener is called, hence the null check.
		if (selectionListener != null)
			selectionListener.onSelectionChanged(selStart, selEnd);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DebugLog.debug("WriterEditText", "mode=DRAG");
		// ACTION_MASK strips the pointer index bits, so second-finger events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// when the first finger down
		case MotionEvent.ACTION_DOWN:
			
			start.set(event.getX(), event.getY());
			DebugLog.debug("WriterEditText", "mode=DRAG");
			mode = DRAG;
			break;

		// when the second finger down
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			startScale = getScaleX();
			DebugLog.debug("WriterEditText", "oldDist=" + oldDist);
			// At 10 px or less the mode stays DRAG and no pinch starts.
			if (oldDist > 10f) {
				midPoint(mid, event);
				mode = ZOOM;
				DebugLog.debug("WriterEditText", "mode=ZOOM");
			}

			break;

		// finger up
		case MotionEvent.ACTION_UP:
		// Lifting any one finger ends zooming, and the remaining finger does not return to DRAG
		// until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			DebugLog.debug("WriterEditText", "mode=NONE");
			mode = NONE;
			break;

		// moving the finger
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) { // dragging
			} else if (mode == ZOOM) { // pinch zooming
				
				float newDist = spacing(event);
				DebugLog.verbose("WriterEditText", "newDist=" + newDist);

					// The scale is measured against the spacing at second-finger-down and goes on
					// from the scale the view had then. For example, fingers 60 px apart that move
					// to 90 px give 1.5 times that scale. The pivot is the first touch point, start,
					// not mid.
					float scaleX = startScale * newDist / oldDist;
					applyScale(scaleX, scaleX, start);
					
			}
			break;
		}
		return true;
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
    @Override
    public boolean performLongClick() {
        DebugLog.verbose("WriterEditText", "performLongClick");
        // Only when the movement method declines the touch does the normal EditText long-click
        // handling run.
        boolean handled = TouchableMovementMethod.getInstance().claimTouch(this);
        if(!handled){
            handled = super.performLongClick();
        }
        return handled;
    }
	

	public void setOnSelectionChangedListener(SelectionListener listener) {
		selectionListener = listener;
	}

}
