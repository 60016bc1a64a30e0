/*
 * Loads image files as bitmap drawables scaled to a requested width, for the HTML converter's
 * image loader. A shared instance is created once through getOrCreate and replaced through reset,
 * and the Resources given to any constructor are stored statically, so every instance uses the
 * most recently supplied Resources. getDrawable resolves the path, reads only the image dimensions
 * first, then decodes with a sample size derived from the scale and sets the bounds to the scaled
 * size.
 */
package com.syvetix.android.richtexteditor.util.html;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syvetix.android.richtexteditor.util.DebugLog;

import java.io.File;

public class SimpleImageGetter implements HtmlConverter.ImageLoader {
    private static SimpleImageGetter instance = null;
    /**
     * Static and overwritten by every constructor; reset relies on it to rebuild the instance with
     * the previous Resources.
     */
    private static Resources resources;

    private String basePath;
    private int defaultWidth;


    public SimpleImageGetter(String basePath, Resources resources) {
        // A null base path becomes empty, so the fallback path basePath + source is just the
        // source again.
        if (basePath == null) {
            basePath = "";
        }
        this.basePath = basePath;

        SimpleImageGetter.resources = resources;

        defaultWidth = 256;
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static SimpleImageGetter getOrCreate(String basePath, Resources resources) {
        if (instance == null) {
            instance = new SimpleImageGetter(basePath, resources);
        }
        return instance;
    }


    public static void reset(String basePath) {
        instance = new SimpleImageGetter(basePath, resources);

    }

    public static SimpleImageGetter getInstance() {
        return instance;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public Drawable getDrawable(String source, int width) {
        DebugLog.debug("SimpleImageGetter", "ImageGetter:"+"getDrawable source="+source + " width=" + width);

        Drawable drawable = null;

        // The requested width is clamped to the range 70 to 1280 before scaling, so 2000 becomes
        // 1280 and 40 becomes 70.
        if (width > 1280) width = 1280;
        try {
            if (width < 70) width = 70;

            // The source is tried as given first, then prefixed with basePath.
            File imgFile =  new File(source);
            String path = source;
            if (!imgFile.exists()) { // resolve the source against the base path
                DebugLog.debug("SimpleImageGetter", "getDrawable: file " + source + " does not exist add basefilepath " + basePath);
                path = basePath + source;
                imgFile = new File(path);
                DebugLog.debug("SimpleImageGetter", "getDrawable: filepath="+path);
            }
            if (imgFile.exists()) {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // allocates no pixels.
                BitmapFactory.decodeFile(path, options);



                // Calculate inSampleSize
                final int height = options.outHeight;
                final int outwidth = options.outWidth;

                // images narrower than the requested width keep their size, wider ones are scaled down to it
                final float scale;
                if (outwidth < width) {
                    scale = 1.0f;
                }
                else {
                    scale = (float) width / outwidth;		// pomer na znizenie velkosti
                }
                final int w = (int) (outwidth*scale);
                final int h = (int) (height*scale);

                DebugLog.debug("SimpleImageGetter", "ImageGetter:"+"getDrawable w="+outwidth+" h="+height+" scale="+(int) (1.0f/scale));


                // Example: a 2000x1500 image requested at 500 gives scale 0.25, bounds 500x375 and
                // inSampleSize 4; a 1000-wide image requested at 600 gives scale 0.6, and 1/0.6
                // truncates to 1, so the full bitmap is decoded and only the bounds shrink.
                options.inSampleSize = (int) (1.0f/scale);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                Bitmap img = null;
                try {
                    img = BitmapFactory.decodeFile(path, options);
                } catch(java.lang.OutOfMemoryError ex) {
                    DebugLog.error("SimpleImageGetter", "OutOfMemoryError for source:" + source);
                    // Running out of memory while decoding yields null instead of propagating the
                    // error.
                    return drawable;
                }

                drawable = new BitmapDrawable(resources, img);
                drawable.setBounds(0, 0, w, h);
            }
        } catch (Exception e) {
            // an unreadable image yields no drawable
        }

        // Null is returned when neither path exists or any exception occurs.
        return drawable;
    }
}
