/*
 * A floating panel that hosts a TextStyleLayout in its content frame, has a close button, and can
 * be dragged around the screen. setPopupListener passes one listener both to the close button and
 * down into the style layout, so every choice in the popup reaches the same object. Dragging moves
 * the view with layout() by the change in raw finger position on each move event. Any step on an
 * axis that would push the view off the display is skipped.
 */
package com.syvetix.android.richtexteditor.ui.texteditor.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvetix.android.richtexteditor.richtexteditor.R;

public class TextStylePopup extends LinearLayout implements View.OnClickListener, View.OnTouchListener{

	private View closeButton;
    private FrameLayout contentFrame;
    private TextStyleLayout styleLayout;
    private TextStylePopupListener popupListener;
    protected Context context;

    public TextStylePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        // Inflating into this attaches the layout's views as children, so the findViewById calls
        // below must come after it.
        inflate(this.context, R.layout.textstyle_layout, this);

        closeButton = this.findViewById(R.id.textstyle_close);
        closeButton.setOnClickListener(this);
        

        contentFrame = (FrameLayout) this.findViewById(R.id.popup_content);
        // The style controls are built in code and added to popup_content rather than being part
        // of the inflated layout.
        styleLayout = new TextStyleLayout(this.context);
        
        styleLayout.setVisibility(View.VISIBLE);
        contentFrame.addView(styleLayout);
        
        this.setDrawingCacheEnabled(true);
        // The popup is its own touch listener, so dragging anywhere on it not consumed by a child
        // moves it.
        this.setOnTouchListener(this);
        
    }

    public TextStylePopup(Context context) {
        this(context, null);
    }

    public void setStyleChecked(boolean bold, boolean italic, boolean underline){
        styleLayout.setChecked(bold, italic, underline);
    }

    @Override
    public void onClick(View v) {
        // Closing is left to the listener; with none set, the close button does nothing.
        if(popupListener != null) popupListener.onClose();
    }
    
    /**
     * Last raw touch position, static and so shared by every TextStylePopup instance.
     */
    public static int touchDownX, touchDownY; 
    private static int left, top, right, bottom; 

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The action is compared unmasked, so multi-touch pointer events match no case but are
		// still consumed.
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
            touchDownX = (int) event.getRawX();
            touchDownY = (int) event.getRawY();
            break; 
		case MotionEvent.ACTION_MOVE:
            // Raw coordinates stay fixed to the screen while the view moves, unlike getX and getY,
            // which are relative to the view.
            int xDiff = (int) event.getRawX() - touchDownX; 
            int yDiff = (int) event.getRawY() - touchDownY; 
            
            // The limits are the display size minus the view size; a 1920 px tall display and a
            // 400 px tall popup allow a top from 0 to 1520.
            int maxHeight = v.getContext().getApplicationContext().getResources().getDisplayMetrics().heightPixels - v.getHeight();
            int maxWidth = v.getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels - v.getWidth();
            
            // A step that would cross a limit is dropped on that axis only, so the popup stops
            // short of the edge rather than being clamped to it.
            if((v.getTop() + yDiff) < 0 || (v.getTop() + yDiff) > maxHeight)
            	yDiff = 0;
            if((v.getLeft() + xDiff) < 0 || (v.getLeft() + xDiff) > maxWidth)
            	xDiff = 0;
            
            left = v.getLeft() + xDiff; 
            top = v.getTop() + yDiff; 
            right = v.getRight() + xDiff; 
            bottom = v.getBottom() + yDiff; 
            v.layout(left, top, right, bottom);
            // The reference point moves on every event, so each step applies only the change since
            // the previous event.
            touchDownX = (int) event.getRawX(); 
            touchDownY = (int) event.getRawY(); 
            break; 
		}
		return true;
	}

    public void setPopupListener(TextStylePopupListener listener){
        this.popupListener = listener;
        // The style layout has no listener until this runs, and its click listeners need one.
        styleLayout.setPopupListener(popupListener);
    }

}
