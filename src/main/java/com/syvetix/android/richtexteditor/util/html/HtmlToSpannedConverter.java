/*
 * Builds a styled SpannableStringBuilder from an HTML string by serving as the SAX ContentHandler
 * of the TagSoup parser it is given. convert() registers this object and parses, and the parser's
 * startElement, endElement and characters callbacks then drive handleStartTag, handleEndTag and
 * the whitespace-collapsing text append. Most styling works in two steps: a start tag leaves a
 * zero-width marker object at the current end of the output, and the matching end tag finds the
 * latest marker of that class, removes it and sets the real style span over the text appended
 * since. Images are inserted at once as a placeholder character carrying an image span. After
 * parsing, paragraph-style spans get their ranges and flags corrected, and tag names handled
 * nowhere else go to the optional custom tag handler.
 */
package com.syvetix.android.richtexteditor.util.html;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.syvetix.android.richtexteditor.util.DebugLog;
import com.syvetix.android.richtexteditor.util.text.style.IndentSpan;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class HtmlToSpannedConverter implements ContentHandler {
	/**
	 * Indexed by heading level, which is the tag digit minus '1', so h1 uses 1.5 and h6 uses 1.0.
	 */
	private static final float[] HEADING_SCALES = new float[] { 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f };
	private String baseUrl;
	private String html;
	private SpannableStringBuilder output;
	private XMLReader xmlReader;
	private HtmlConverter.ImageLoader imageLoader;
	private HtmlConverter.CustomTagHandler tagHandler;

	// Our own special class to mark the position of alignments
	private static class AlignmentMarker {
		public String alignment;
		private String id;

		public AlignmentMarker(String align, String id) {
			this.alignment = align;
			setId(id);
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	private static class BoldMarker {
	}

	private static class BigMarker {
	}

	private static class HeadingMarker {
		private int level;

		public HeadingMarker(int level) {
			this.level = level;
		}
	}

	private static class IndentMarker {
		/**
		 * Passed to IndentSpan by endBlockquote; every blockquote gets this same value.
		 */
		public int indent = 30;

		public IndentMarker() {
		}
	}

	private static class ItalicMarker {
	}

	private static class LinkMarker {
		public String href;

		public LinkMarker(String href) {
			this.href = href;
		}
	}

	private static class MonospaceMarker {
	}

	private static class SmallMarker {
	}

	private static class SubscriptMarker {
	}

	private static class SuperscriptMarker {
	}

	private static class UnderlineMarker {
	}

	private static class FontMarker {
		public String color;
		public String face;
		/**
		 * Zero when the font tag had no size attribute; endFont then adds no size span.
		 */
		public int size;

		public FontMarker(String color, String face, int size) {
			this.color = color;
			this.face = face;
			this.size = size;
		}
	}

	/**
	 * The parser becomes the XMLReader that convert() drives; the output builder is created here
	 * and filled by the parse callbacks.
	 */
	public HtmlToSpannedConverter(String html, HtmlConverter.ImageLoader imageGetter,
			HtmlConverter.CustomTagHandler tagHandler, org.ccil.cowan.tagsoup.Parser parser) {
		this.baseUrl = "";
		this.html = html;
		this.output = new SpannableStringBuilder();
		this.imageLoader = imageGetter;
		this.tagHandler = tagHandler;
		this.xmlReader = parser;
	}

	/**
	 * Returns the last span of the class in getSpans order, or null when there is none; the
	 * end-tag handlers take this as the marker opened by the matching start tag, so nested tags of
	 * one kind depend on that ordering.
	 */
	private static Object getLastSpan(Spanned text, Class kind) {
		Object spans[] = text.getSpans(0, text.length(), kind);

		if (spans.length == 0) {
			return null;
		}
		return spans[spans.length - 1];
	}

	/**
	 * This makes sure that there is a paragraph break at the end of the output. If this method
	 * is called twice, it will not add another paragraph break.
	 */
	private static void ensureParagraphBreak(SpannableStringBuilder text) {
		// Examples: "abc" gains "\n\n", "abc\n" gains one more "\n", "abc\n\n" is unchanged, and
		// empty output stays empty, so a leading paragraph or heading adds no blank lines.
		int length = text.length();

		if (length >= 1 && text.charAt(length - 1) == '\n') {
    	    if (length >= 2 && text.charAt(length - 2) == '\n') {
    	    	// We're okay
        	} else {
    	    	text.append("\n");
    	    }
       	} else if (length == 0) {
    // We don't need to add a newline.
    } else {
    	text.append("\n\n");
    	}
    }

	/**
	 * Swaps the latest marker of the given kind for the real span obj, covering the text from the
	 * marker up to the current end; when nothing was appended in between, as with "<b></b>", the
	 * marker is only removed and no span is set.
	 */
	private static void closeSpan(SpannableStringBuilder out, Class kind, Object obj) {
        int len = out.length();
        Object leadingSpan = getLastSpan(out, kind);
        int leadingMarkIndex = out.getSpanStart(leadingSpan);
        out.removeSpan(leadingSpan);
        if (leadingMarkIndex != len) {
            out.setSpan(obj, leadingMarkIndex, len,
                      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

	/**
	 * SPAN_MARK_MARK keeps a zero-length span at its position while text is appended after it, so
	 * its start still records where the tag opened when the end tag is reached.
	 */
	private static void openSpan(SpannableStringBuilder out, Object span) {
		int len = out.length();
		out.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
    }

	/**
	 * Every div gets a marker, so that each div end closes its own; one without an align attribute
	 * has an empty alignment and adds no span.
	 */
	private static void startAlignment(SpannableStringBuilder text, Attributes attributes) {
		String alignment = attributes.getValue("", "align");
		String id = attributes.getValue("", "id");
		int where = text.length();
		// A missing align becomes "", which endAlignment matches to no alignment, and a missing id
		// is stored as null.
		text.setSpan(new AlignmentMarker(alignment != null ? alignment : "", id), where, where, Spannable.SPAN_MARK_MARK);
	}

	/**
	 * Reads the img attributes, appends one placeholder character and covers it with the span
	 * built by ImageFileUrl, so each image takes exactly one character of output.
	 */
	private void startImage(SpannableStringBuilder out, Attributes attributes, HtmlConverter.ImageLoader img) {
		String src = null;
		String width = null;
		String height = null;
		// Defaults kept when the tag lacks the matching attribute.
		String name = "contentid:-1";
		String alt = "unknown";
		String id = "contentid:-1";
		String cssClass = null;

		// With no attributes nothing is appended, so the image leaves no trace in the text.
		if(attributes == null) return;
		for(int i=0; i<attributes.getLength(); ++i)
		{
			DebugLog.debug("HtmlToSpannedConverter", "attr: " + attributes.getLocalName(i) + "=" + attributes.getValue(i));
			if(attributes.getLocalName(i).equalsIgnoreCase("src")) {
				src = attributes.getValue(i).trim();
			} else if(attributes.getLocalName(i).equalsIgnoreCase("width")) {
				width = attributes.getValue(i);
			} else if(attributes.getLocalName(i).equalsIgnoreCase("height")) {
				height = attributes.getValue(i);
			} else if(attributes.getLocalName(i).equalsIgnoreCase("name")) {
				name = attributes.getValue(i);
			} else if(attributes.getLocalName(i).equalsIgnoreCase("alt")) {
				alt = attributes.getValue(i);
			} else if(attributes.getLocalName(i).equalsIgnoreCase("id")) {
				id = attributes.getValue(i);
			} else if(attributes.getLocalName(i).equalsIgnoreCase("class")) {
				cssClass = attributes.getValue(i);
			}
		}
		ImageFileUrl imagefile = new ImageFileUrl(src);

		// The image range is recorded as [len, len + 1], the single U+FFFC object replacement
		// character appended here.
		int len = out.length();
		out.append("\uFFFC");

		imagefile.setStart(len);
		imagefile.setEnd(out.length());
		imagefile.setName(name);
		imagefile.setAlt(alt);
		imagefile.setId(id);
		imagefile.setCssClass(cssClass);
		// The size is applied only when both attributes are present; setSizeFromAttributes strips
		// non-digits, so "120px" becomes 120.
		if(width != null && height != null)
			imagefile.setSizeFromAttributes(width, height);

		DebugLog.debug("HtmlToSpannedConverter", "startImg: " + imagefile.toString());
		// The requested width is the one from the attributes if set, otherwise the width
		// parseSource read from src.
		out.setSpan(imagefile.getImageSpan(img, imagefile.getWidth()), len, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Parsing runs synchronously on this thread, and both IOException and SAXException are
	 * rethrown unchecked, so callers get either the full result or an exception.
	 */
	public Spanned convert() {
		xmlReader.setContentHandler(this);

		try {
			xmlReader.parse(new InputSource(new StringReader(html)));
		} catch (IOException e) {
			// We are reading from a string. There should not be IO problems.
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}

		// Fix flags and range for paragraph-type markers.
		Object[] obj = output.getSpans(0, output.length(), ParagraphStyle.class);
		for (int i = 0; i < obj.length; i++) {
			int start = output.getSpanStart(obj[i]);
			int end = output.getSpanEnd(obj[i]);

			// Check if pracgraph break is already present
			if(end-2 >= 0)
				if(output.charAt(end-1) == '\n' && output.charAt(end-2) == '\n')
				end--;

			// A span that is empty after trimming is dropped; the rest are re-set with
			// SPAN_EXCLUSIVE_EXCLUSIVE so later edits at their edges do not extend them.
			if (end == start) {
				output.removeSpan(obj[i]);
			} else if (end > start) {
				output.setSpan(obj[i], start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else
				DebugLog.debug("HtmlToSpannedConverter", "end smaler then start");
		}
		return output;
	}

	/**
	 * Tags are matched case-insensitively; strong and b share BoldMarker, and em, cite, dfn and i
	 * share ItalicMarker, so any end tag of a group closes the latest marker of that group.
	 */
	private void handleStartTag(String tag, Attributes attributes) {
		if (tag.equalsIgnoreCase("br")) {
			// The line break is emitted when the closing tag is handled.
		} else if (tag.equalsIgnoreCase("p")) {
			ensureParagraphBreak(output);
		} else if (tag.equalsIgnoreCase("div")) {
			startAlignment(output, attributes);
		} else if (tag.equalsIgnoreCase("strong")) {
			openSpan(output, new BoldMarker());
		} else if (tag.equalsIgnoreCase("b")) {
			openSpan(output, new BoldMarker());
		} else if (tag.equalsIgnoreCase("em")) {
			openSpan(output, new ItalicMarker());
		} else if (tag.equalsIgnoreCase("cite")) {
			openSpan(output, new ItalicMarker());
		} else if (tag.equalsIgnoreCase("dfn")) {
			openSpan(output, new ItalicMarker());
		} else if (tag.equalsIgnoreCase("i")) {
			openSpan(output, new ItalicMarker());
		} else if (tag.equalsIgnoreCase("big")) {
			openSpan(output, new BigMarker());
		} else if (tag.equalsIgnoreCase("small")) {
			openSpan(output, new SmallMarker());
		} else if (tag.equalsIgnoreCase("font")) {
			DebugLog.debug("HtmlToSpannedConverter", "handleStartTag font");
			startFont(output, attributes);
		} else if (tag.equalsIgnoreCase("blockquote")) {
			startBlockquote(output, attributes);
		} else if (tag.equalsIgnoreCase("tt")) {
			openSpan(output, new MonospaceMarker());
		} else if (tag.equalsIgnoreCase("a")) {
			startLink(output,attributes);
		} else if (tag.equalsIgnoreCase("u")) {
			openSpan(output, new UnderlineMarker());
		} else if (tag.equalsIgnoreCase("sup")) {
			openSpan(output, new SuperscriptMarker());
		} else if (tag.equalsIgnoreCase("sub")) {
			openSpan(output, new SubscriptMarker());
		} else if (tag.length() == 2 &&
		           Character.toLowerCase(tag.charAt(0)) == 'h' &&
		           tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
			// The paragraph break comes before the marker so the heading text starts on its own
			// line; "h3" gives level '3' - '1' = 2 and scale 1.3.
			ensureParagraphBreak(output);
			openSpan(output, new HeadingMarker(tag.charAt(1) - '1'));
		} else if (tag.equalsIgnoreCase("img")) {
			startImage(output, attributes, imageLoader);
		} else if (tagHandler != null) {
			tagHandler.handleTag(true, tag, output, xmlReader);
		}
	}

	/**
	 * Maps lower-case color names to 24-bit RGB values without alpha; endFont adds full opacity
	 * when it uses one.
	 */
	private static HashMap COLOR_MAP = buildColorMap();
	private static HashMap buildColorMap() {
		HashMap map = new HashMap();
		map.put("aqua", 0x00FFFF);
		map.put("black", 0x000000);
		map.put("blue", 0x0000FF);
		map.put("fuchsia",0xFF00FF);
		map.put("green", 0x008000);
		map.put("grey", 0x808080);
		map.put("lime", 0x00FF00);
		map.put("maroon", 0x800000);
		map.put("navy", 0x000080);
		map.put("olive", 0x808000);
		map.put("purple", 0x800080);
		map.put("red", 0xFF0000);
		map.put("silver", 0xC0C0C0);
		map.put("teal", 0x008080);
		map.put("white", 0xFFFFFF);
		map.put("yellow", 0xFFFF00);

		return map;
	}

	private static void appendLineBreak(SpannableStringBuilder text) {
		text.append("\n");
	}

	/**
	 * Records color, face and size in a FontMarker for endFont. A size that is not a plain
	 * integer, such as "3px", makes Integer.valueOf throw NumberFormatException, which is not
	 * caught in the shown code and ends the parse.
	 */
	private static void startFont(SpannableStringBuilder text, Attributes attributes) {
		String color = attributes.getValue("", "color");
		String face = attributes.getValue("", "face");
		String size = attributes.getValue("", "size");

		int fontSize = 0;
		if(size != null) {
			DebugLog.debug("HtmlToSpannedConverter", "found fontsize:" + size);

			fontSize = Integer.valueOf(size);
		}

		int len = text.length();
		DebugLog.debug("HtmlToSpannedConverter", "startFont: set fontSpanable color:" + color + " size:" + fontSize);
		text.setSpan(new FontMarker(color, face, fontSize), len, len, Spannable.SPAN_MARK_MARK);
	}

	/**
	 * A br start tag adds nothing; the newline is appended here when its element ends.
	 */
	private void handleEndTag(String tag) {
		if (tag.equalsIgnoreCase("br")) {
			appendLineBreak(output);
		} else if (tag.equalsIgnoreCase("p")) {
			ensureParagraphBreak(output);
		} else if (tag.equalsIgnoreCase("div")) {
			endAlignment(output);
		} else if (tag.equalsIgnoreCase("strong")) {
			closeSpan(output, BoldMarker.class, new StyleSpan(Typeface.BOLD));
		} else if (tag.equalsIgnoreCase("b")) {
			closeSpan(output, BoldMarker.class, new StyleSpan(Typeface.BOLD));
		} else if (tag.equalsIgnoreCase("em")) {
			closeSpan(output, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("cite")) {
			closeSpan(output, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("dfn")) {
			closeSpan(output, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("i")) {
			closeSpan(output, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("big")) {
			closeSpan(output, BigMarker.class, new RelativeSizeSpan(1.25f));
		} else if (tag.equalsIgnoreCase("small")) {
			closeSpan(output, SmallMarker.class, new RelativeSizeSpan(0.8f));
		} else if (tag.equalsIgnoreCase("font")) {
			endFont(output);
		} else if (tag.equalsIgnoreCase("blockquote")) {
			endBlockquote(output);
		} else if (tag.equalsIgnoreCase("tt")) {
			closeSpan(output, MonospaceMarker.class, new TypefaceSpan("monospace"));
		} else if (tag.equalsIgnoreCase("a")) {
			endLink(output);
		} else if (tag.equalsIgnoreCase("u")) {
			closeSpan(output, UnderlineMarker.class, new UnderlineSpan());
		} else if (tag.equalsIgnoreCase("sup")) {
			closeSpan(output, SuperscriptMarker.class, new SuperscriptSpan());
		} else if (tag.equalsIgnoreCase("sub")) {
			closeSpan(output, SubscriptMarker.class, new SubscriptSpan());
		} else if (tag.length() == 2 &&
		           Character.toLowerCase(tag.charAt(0)) == 'h' &&
		           tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
			// The break is appended before endHeading runs, and endHeading then backs off trailing
			// newlines so the heading span covers only the heading text.
			ensureParagraphBreak(output);
			endHeading(output);
		} else if (tagHandler != null) {
			tagHandler.handleTag(false, tag, output, xmlReader);
		}
	}

	/**
	 * Looks the lower-cased name up in COLOR_MAP first, otherwise parses the string as a number
	 * with NumberParser; -1 is the result whenever neither yields a color.
	 */
	private static int parseColor(String colorString) {
		int color = -1;
		if (COLOR_MAP.containsKey(colorString.toLowerCase())) {
			color = (Integer)COLOR_MAP.get(colorString.toLowerCase());
		} else {
			try {
				color = NumberParser.parseInt(colorString, -1);
			} catch (NumberFormatException nfe) {
			}
		}
		return color;
	}

	/**
	 * Maps "right" to ALIGN_OPPOSITE, "center" to ALIGN_CENTER and "left" to ALIGN_NORMAL; any
	 * other value, including the empty one, only removes the marker. The comparison is
	 * case-sensitive.
	 */
	private static void endAlignment(SpannableStringBuilder text) {
		int len = text.length();
		Object obj = getLastSpan(text,AlignmentMarker.class);
		int where = text.getSpanStart(obj);
		text.removeSpan(obj);
		if (where != len) {
			AlignmentMarker marker = (AlignmentMarker) obj;
			if (marker != null) {
				if (marker.alignment.equals("right")) {
					text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (marker.alignment.equals("center")) {
					text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (marker.alignment.equals("left")) {
					text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	private static void startLink(SpannableStringBuilder text, Attributes attributes) {
		String href = attributes.getValue("", "href");
		int len = text.length();
		// href may be null when the tag has none; endLink then sets no URLSpan.
		text.setSpan(new LinkMarker(href), len, len, Spannable.SPAN_MARK_MARK);
	}

	/**
	 * Turns the latest FontMarker into up to three spans over the enclosed text: one for color, a
	 * TypefaceSpan for face and an AbsoluteSizeSpan for size.
	 */
	private static void endFont(SpannableStringBuilder text) {
		int len = text.length();
		Object obj = getLastSpan(text, FontMarker.class);
		int where = text.getSpanStart(obj);
		text.removeSpan(obj);
		if (where != len) {
			FontMarker marker = (FontMarker) obj;
		    if (!TextUtils.isEmpty(marker.color)) {
		    	// A color starting with "@" names an Android system color resource, e.g. "@black"
		    	// looks up the "black" color of the android package; an unknown name gives id 0
		    	// and no span.
		    	if (marker.color.startsWith("@")) {
		    		Resources res = Resources.getSystem();
		    		int colorRes = res.getIdentifier(marker.color.substring(1), "color", "android");
		    		if (colorRes != 0) {
		    			ColorStateList colors = res.getColorStateList(colorRes);
		    			text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		}
		    	} else {
		    		int color = parseColor(marker.color);
		    		if (color != -1) {
		    			// Named and numeric colors carry no alpha, so 0xFF000000 is ORed in to
		    			// make them opaque.
		    			text.setSpan(new ForegroundColorSpan(color | 0xFF000000), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		}
		    	}
		    }

		    if (marker.face != null) {
		    	text.setSpan(new TypefaceSpan(marker.face), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }
		    if (marker.size != 0) {
				// AbsoluteSizeSpan takes pixels, so size 3 becomes 18 px.
				text.setSpan(new AbsoluteSizeSpan(marker.size * 6), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }
		}
	}

	private void startBlockquote(SpannableStringBuilder text, Attributes attributes) {
		int len = text.length();
		text.setSpan(new IndentMarker(), len, len, Spannable.SPAN_MARK_MARK);
	}

	private static void endLink(SpannableStringBuilder text) {
		int len = text.length();
		Object obj = getLastSpan(text, LinkMarker.class);
		int where = text.getSpanStart(obj);
	    text.removeSpan(obj);
	    if (where != len) {
	    	LinkMarker marker = (LinkMarker) obj;
	    	if (marker.href != null) {
	    		text.setSpan(new URLSpan(marker.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
	    }
	}

	/**
	 * For "Title" followed by the "\n\n" added by ensureParagraphBreak, len backs off by 2 so the
	 * size and bold spans cover only "Title"; a heading of only newlines gets no span.
	 */
	private static void endHeading(SpannableStringBuilder text) {
		// Back off not to change only the text, not the blank line.
		int len = text.length();
		Object h = getLastSpan(text, HeadingMarker.class);
		int where = text.getSpanStart(h);
		text.removeSpan(h);
		while (len > where && text.charAt(len-1) == '\n') {
			len--;
		}
		if (where != len) {
			HeadingMarker headingMarker = (HeadingMarker) h;
			text.setSpan(new RelativeSizeSpan(HEADING_SCALES[headingMarker.level]),
		    		where, len,
		    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    text.setSpan(new StyleSpan(Typeface.BOLD),
		    		where, len,
		    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Sets an IndentSpan with the marker's fixed indent over the quoted text; an empty blockquote
	 * only drops its marker.
	 */
	private void endBlockquote(SpannableStringBuilder text) {
		int len = text.length();
		Object obj = getLastSpan(text,IndentMarker.class);
		int where = text.getSpanStart(obj);
	    text.removeSpan(obj);
	    if (where != len) {
	    	IndentMarker marker = (IndentMarker) obj;
	    	text.setSpan(new IndentSpan(marker.indent),where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void startElement(String uri, String tag, String qName, Attributes attributes) {
		// The local name is used, so tag matching ignores namespaces.
		handleStartTag(tag, attributes);
	}

	@Override
	public void endElement(String uri, String tag, String qName) {
		handleEndTag(tag);
	}

	/**
	 * Collapses runs of spaces and newlines into one space and drops whitespace that follows a
	 * space or newline already in the output or at its very start; e.g. "  a \n b" on empty output
	 * appends "a b". Other whitespace such as tabs is copied unchanged.
	 */
	@Override
	public void characters(char buffer[], int start, int length) {
		StringBuilder tmp = new StringBuilder();

		for (int i = 0; i < length; i++) {
			char c = buffer[i + start];

			if (c == ' ' || c == '\n') {
				char pred;
				int len = tmp.length();

				// When tmp is still empty, the preceding character comes from the output, so
				// whitespace split across separate callbacks still collapses.
				if (len == 0) {
					len = output.length();

					if (len == 0) {
						pred = '\n';
					} else {
						pred = output.charAt(len - 1);
					}
				} else {
					pred = tmp.charAt(len - 1);
				}

				if (pred != ' ' && pred != '\n') {
					tmp.append(' ');
				}
			} else {
				tmp.append(c);
			}
		}

		output.append(tmp);
	}

	@Override
	public void ignorableWhitespace(char ch[], int start, int length) {
		// Ignore whitespace
	}

	@Override
	public void processingInstruction(String target, String data) {
		// Ignore instruction
	}

	@Override
	public void skippedEntity(String name) {
		// Ignore entity
	}

}
