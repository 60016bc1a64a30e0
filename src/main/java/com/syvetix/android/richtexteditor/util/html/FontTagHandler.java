/*
 * Acts as the converter's custom tag callback: it returns at once for html tags and passes font
 * tags, with their open or close state, to handleFontTag, leaving all other tag names alone.
 */
package com.syvetix.android.richtexteditor.util.html;

import android.content.res.Resources;
import android.text.Editable;

import org.xml.sax.XMLReader;

public class FontTagHandler implements HtmlConverter.CustomTagHandler {
	private Resources resources;

	public FontTagHandler(Resources resources) {
		this.resources = resources;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("html")) {
			return;
		}
		if (tag.equalsIgnoreCase("font")) {
	        	handleFontTag(opening, output, xmlReader);
		}
	}

	private void handleFontTag(boolean opening, Editable output, XMLReader xmlReader) {
	}
}
