/*
 * A popup layout that hosts one color grid and relays the grid's color selections to a listener
 * set from outside. The layout registers itself as the grid's select listener. A tap therefore
 * flows from the item click listener, through the grid, into onColorSelected here, and then on to
 * colorChangedListener.
 */
package com.syvetix.android.richtexteditor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syvetix.android.richtexteditor.ui.texteditor.OnColorSelectListener;

/**
 * Popup layout hosting a color grid and forwarding the selected color.
 */
public class ColorPopupFrameLayout extends BaseFrameLayout
   implements OnColorSelectListener
{
   private ColorGridView colorGrid;
   private Context context;
   private OnColorSelectListener colorChangedListener;

   public ColorPopupFrameLayout(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      this.context = context;
      colorGrid = new ColorGridView(this.context);
      // The grid constructor has already loaded the palette, so this call reads the preferences a
      // second time.
      colorGrid.reload();
      // This registration satisfies the grid's need for a select listener before any click.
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
      // Delegates unchanged to BaseFrameLayout.
      super.layoutChild(child, x, y, measuredHeight);
   }

   @Override
   public void onColorSelected(int position, int color) {
	   // setOnColorChangedListener must have been called before the first tap.
	   colorChangedListener.onColorSelected(position, color);
   }

   public void setOnColorChangedListener(OnColorSelectListener callback) {
	   colorChangedListener = callback;
   }
}
