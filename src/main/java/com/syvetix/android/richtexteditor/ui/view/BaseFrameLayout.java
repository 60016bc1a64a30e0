package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that pops up beside an anchor view. It starts hidden.
 */
public class BaseFrameLayout extends FrameLayout {

	public BaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	public void dismiss() {
		setVisibility(GONE);
	}

	/**
	 * Shows the popup below the anchor, moved x and y pixels from the anchor's bottom left corner;
	 * measuredHeight pixels more push it further down.
	 */
	public void layoutChild(View anchor, int x, int y, int measuredHeight) {
		int[] anchorPos = new int[2];
		int[] parentPos = new int[2];
		anchor.getLocationInWindow(anchorPos);
		((View) getParent()).getLocationInWindow(parentPos);
		setX(anchorPos[0] - parentPos[0] + x);
		setY(anchorPos[1] - parentPos[1] + anchor.getHeight() + y + measuredHeight);
		setVisibility(VISIBLE);
		bringToFront();
	}
}
