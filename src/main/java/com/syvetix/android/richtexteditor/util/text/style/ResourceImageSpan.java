/*
 * An image span whose drawable comes, in order of preference, from a drawable supplied at
 * construction, a content URI, or a resource id, and which keeps the source string it was created
 * from.
 */
package com.syvetix.android.richtexteditor.util.text.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.DynamicDrawableSpan;

import com.syvetix.android.richtexteditor.util.DebugLog;

import java.io.InputStream;

public class ResourceImageSpan extends DynamicDrawableSpan {
    protected Drawable drawable;
    protected Uri uri;
    protected int resourceId;
    protected Context context;


    protected String source;


    public ResourceImageSpan(Drawable drawable, String source, int verticalAlignment) {
        super(verticalAlignment);
        this.drawable = drawable;
        this.source = source;
    }


    public String getSource() {
        return source;
    }



    @Override
    public Drawable getDrawable() {
        Drawable d = null;
        // A supplied drawable keeps its own bounds; the other two paths set bounds to the
        // intrinsic size.
        if (drawable != null) {
            d = drawable;
        } else if (uri != null) {
            // load drawable from content provider
            try {
                // The decoded drawable is not stored in the field, so each call opens and decodes
                // the URI again.
                InputStream is = context.getContentResolver().openInputStream(uri);
                Bitmap b = BitmapFactory.decodeStream(is);
                d = new BitmapDrawable(context.getResources(), b);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                is.close();
            } catch (Exception e) {
                DebugLog.debug("sms", "Failed to loaded content " + uri + e.getMessage());
            }
        } else { // load drawable from resource
            try {
                d = context.getResources().getDrawable(resourceId);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            } catch (Exception e) {
                DebugLog.debug("sms", "Unable to find resource: " + resourceId);
            }
        }

        // Null is returned when loading from the URI or the resource fails.
        return d;
    }
}
