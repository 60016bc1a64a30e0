/*
 * A TouchableImageSpan that also keeps the ImageFileUrl which built it, linking each span in the
 * text back to its image's path and attributes.
 */
package com.syvetix.android.richtexteditor.util.html;

import android.graphics.drawable.Drawable;

import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

class ImageSpanWithSource extends TouchableImageSpan {
	final ImageFileUrl imageFile;
	ImageSpanWithSource(ImageFileUrl imageFile, Drawable d, String source, int alignment) {
		super(d, source, alignment);
		this.imageFile = imageFile;
	}
}
