package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syvetix.android.richtexteditor.ui.texteditor.RangeCallback;

/**
 * Popup layout hosting a color grid and forwarding the selected color.
 */
public class ColorPopupFrameLayout extends BaseFrameLayout
   implements RangeCallback
{
   private ColorGridView colorGrid;
   private Context context;
   private RangeCallback colorChangedListener;

   public ColorPopupFrameLayout(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.context = context;
      colorGrid = new ColorGridView(this.context);
      colorGrid.reload();
      colorGrid.setOnColorSelectListener(this);
      addView(colorGrid);
      forceLayout();
   }

   public void reload() {
	   colorGrid.reload();
   }
   
   @Override
   public void layoutChild(View child, int x, int y, int measuredHeight)
   {
      super.layoutChild(child, x, y, measuredHeight);
   }

   /**
    * The grid calls this with the cell position as start and the chosen color value as end, not a
    * text range.
    */
   @Override
   public void onRange(int start, int end) {
	   // Requires setOnColorChangedListener to have been called before the first color is picked.
	   colorChangedListener.onRange(start, end);
   }

   public void setOnColorChangedListener(RangeCallback callback) {
	   colorChangedListener = callback;
   }
}
