/*
 * Formats item counts for display and reports whether the device's screen size class is large or
 * bigger.
 */
package com.syvetix.android.qnote.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.style.StyleSpan;

import com.syvetix.android.qnote.R;

public class DisplayUtils {

	private static StyleSpan  boldStyle = new StyleSpan(android.graphics.Typeface.BOLD);

    public static String formatCount(Context c, int count, boolean isBold) {
        // A bold zero shows blank, 1000 becomes the more_than_999 string, and a non-bold 0 shows
        // "0".
        if (isBold && (count == 0)) {
        	return "" ;
        } else if (count > 999) {
            return c.getString(R.string.more_than_999);
        } else {
            return String.valueOf(count);
        }
    }

	public static boolean isLargeScreen(Context context){
		// Masks out the size bits, so xlarge also counts as large.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
