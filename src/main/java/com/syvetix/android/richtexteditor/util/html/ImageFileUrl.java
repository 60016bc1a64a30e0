/*
 * Describes one image in the editor text: the placeholder range it covers, its file path and
 * attributes such as size, name, alt, id and class. It is built either from an img src during HTML
 * conversion or from an existing TouchableImageSpan, whose source string parseSource splits into
 * path and, through UrlUtil, width, name and alt. getImageSpan loads a drawable through the image
 * loader and wraps it in an ImageSpanWithSource whose source string re-encodes path and attributes
 * in the form parseSource reads back. Failed loads fall back to the previously built span or to a
 * not-found drawable.
 */
package com.syvetix.android.richtexteditor.util.html;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.syvetix.android.richtexteditor.richtexteditor.R;
import com.syvetix.android.richtexteditor.util.DebugLog;
import com.syvetix.android.richtexteditor.util.text.style.TouchableImageSpan;

import java.io.File;

public class ImageFileUrl {
	private int start;
	private int end;
	private String filePath;
	private int width = 256;
	private int height;
	/**
	 * Holds the last span built, or the span passed to the span constructor; it is returned when a
	 * later load yields no drawable.
	 */
	private TouchableImageSpan cachedSpan = null;
	/**
	 * True when the current span shows the not-found drawable; a later failed load then builds a
	 * fresh not-found span instead of reusing it.
	 */
	private boolean notFound = false;
	private String name = null;
	private String alt = "unknown";
	private String id = null;
	private String cssClass = null;

	private TouchableImageSpan imageSpan;

	public ImageFileUrl(Spannable text, TouchableImageSpan currentSpan) {
		this.cachedSpan = currentSpan;
		String source = currentSpan.getSource();
		setStart(text.getSpanStart(currentSpan));
		setEnd(text.getSpanEnd(currentSpan));
		parseSource(source);
		DebugLog.debug("ImageFileUrl", "constructor: mFilePath=" + filePath + " width=" + width + " alt=" + alt + " name=" + name);
	}

	public ImageFileUrl(String source) {
		DebugLog.debug("ImageFileUrl", "constructor: mFilePath=" + filePath);
		parseSource(source);
	}

	private void parseSource(String source) {
		int start = source.indexOf("file://");
		if(start != -1)
			start += 7;
		else if(source.startsWith("\""))
			start = 1;
		else
			start = 0;
		int end = source.indexOf("\"", start+1 );
		if(end == -1)
			end = source.length();

		filePath = source.substring(start, end).trim();
		width = UrlUtil.getWidthFromUrl(source);
		name = UrlUtil.getNameFromUrl(source);
		alt = UrlUtil.getAltFromUrl(source);
		DebugLog.debug("ImageFileUrl", "updateObject: mFilePath=" + filePath);
	}

	public int getStart() {
		return start;
	}

	/**
	 * Asks the loader for the drawable at the requested width, then reuses, replaces or builds the
	 * span, updating the cache, width, height and notFound on every new build.
	 */
	public TouchableImageSpan getImageSpan(HtmlConverter.ImageLoader imageLoader, int width) {
		DebugLog.debug("ImageFileUrl", "getImageSpan: ImageFile=" + filePath + " width=" + width);

		Drawable myDrawable = imageLoader.getDrawable(filePath, width);
		String result;
		if(myDrawable == null && cachedSpan != null && !notFound) {
			DebugLog.debug("ImageFileUrl", "getImageSpan: probably out of memory error so return the old imagespan");
			return cachedSpan;
		} else {
			if(myDrawable == null) {
				// The not-found resource is given its intrinsic size, so the height recorded below
				// is that image's height.
				myDrawable = imageLoader.getResources().getDrawable(R.drawable.not_found);
				myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
				notFound = true;
			} else {
				notFound = false;
			}

			Rect bounds = myDrawable.getBounds();

			// The result starts with the bare path followed by a quote, e.g. "/a.png\"
			// width=\"100\" height=\"80\" alt=\"unknown\"", so parseSource on this string takes
			// the path up to the first quote.
			String size = "\" width=\"" + bounds.width() + "\" height=\"" + bounds.height() + "\"";
			String nametag = "";
			if(name != null) nametag = " name=\"" + name + "\"";
			String idtag = "";
			if(id != null) idtag = " id=\"" + id + "\"";
			String alttag = " alt=\"" + alt + "\"";
			result = filePath + size + idtag + nametag + alttag;

			DebugLog.debug("ImageFileUrl", "getImageSpan: " + result);

			imageSpan = new ImageSpanWithSource(this, myDrawable, result, ImageSpan.ALIGN_BASELINE);
			// Width keeps the requested value while height comes from the drawable bounds, so the
			// two can differ in scale.
			this.width = width;
			this.height = bounds.height();
			this.cachedSpan = imageSpan;
			return imageSpan;
		}
	}

	/**
	 * res is not used; the call delegates to getImageSpan with the getter as the loader.
	 */
	public TouchableImageSpan getImageSpanFromPath(SimpleImageGetter simpleImageGetter, Resources res, int width) {
		DebugLog.debug("ImageFileUrl", "getImageSpan: filepath=" + filePath + " width=" + width);
		return getImageSpan(simpleImageGetter, width);
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Non-digits are removed first, so "100px" gives 100; a value with no digits leaves an empty
	 * string and Integer.valueOf throws NumberFormatException.
	 */
	public void setSizeFromAttributes(String width, String height) {
		width = width.replaceAll("\\D+","");
		height = height.replaceAll("\\D+","");
		Integer dWidth = Integer.valueOf(width);
		Integer dHeight = Integer.valueOf(height);
		
		setSize(dWidth, dHeight);
	}

	public int getEnd() {
		return end;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * A web address stays that address. A relative path, such as a picture in the content store, is
	 * resolved against basePath; an absolute one stays as it is.
	 */
	public Uri getUri(String basePath) {
		Uri address = Uri.parse(filePath);
		if (address.getScheme() != null) {
			return address;
		}
		File file = new File(filePath);
		return Uri.fromFile(file.isAbsolute() ? file : new File(basePath, filePath));
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	/**
	 * The range must be non-empty and start at 0 or later; a span not attached to the text reports
	 * -1 for its start, so an image built from it fails this check.
	 */
	public boolean hasValidRange() {
		return start >= 0 && end > start;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Builds an attribute list with a leading space, such as " src=\"/a.png\" width=\"100\"
	 * height=\"80\" alt=\"unknown\""; class, name and id appear only when set.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();

		s.append(" src=\"" + filePath + "\"");
		if(cssClass != null) s.append(" class=\"" + cssClass + "\"");
		s.append(" width=\"" + width + "\"");
		s.append(" height=\"" + height + "\"");
		s.append(" alt=\"" + alt + "\"");
		if(name != null)
			s.append(" name=\"" + name + "\"");
		if(id != null)
			s.append(" id=\"" + id + "\"");

		return s.toString();
	}
}
