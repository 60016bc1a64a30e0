package com.syvetix.android.richtexteditor.util.html;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.syvetix.android.richtexteditor.util.text.style.IndentSpan;
import com.syvetix.android.richtexteditor.util.text.style.ResourceImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Converts between styled text and the HTML a note is stored as. toHtml writes only markup that
 * HtmlToSpannedConverter reads back to the same spans: every line break as br, alignment as div,
 * indents as blockquote, and the character styles as b, i, u, font, a, img, big, small, sup, sub.
 */
public class HtmlConverter {

	/**
	 * Supplies the drawables for img tags.
	 */
	public interface ImageLoader {
		Drawable getDrawable(String source, int width);

		Resources getResources();
	}

	/**
	 * Receives the tags the converter itself does not know.
	 */
	public interface CustomTagHandler {
		void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
	}

	private static final HTMLSchema schema = new HTMLSchema();

	public static Spanned fromHtml(String html, ImageLoader imageLoader, CustomTagHandler tagHandler) {
		return fromHtml("", html, imageLoader, tagHandler);
	}

	public static Spanned fromHtml(String baseFilePath, String html, ImageLoader imageLoader,
			CustomTagHandler tagHandler) {
		Parser parser = new Parser();
		try {
			parser.setProperty(Parser.schemaProperty, schema);
		} catch (SAXNotRecognizedException e) {
			throw new RuntimeException(e);
		} catch (SAXNotSupportedException e) {
			throw new RuntimeException(e);
		}
		HtmlToSpannedConverter converter = new HtmlToSpannedConverter(html, imageLoader, tagHandler, parser);
		converter.setBaseUrl(baseFilePath);
		return converter.convert();
	}

	public static String toHtml(Spanned text) {
		StringBuilder out = new StringBuilder();
		int next;
		for (int i = 0; i < text.length(); i = next) {
			next = text.nextSpanTransition(i, text.length(), ParagraphStyle.class);
			StringBuilder close = new StringBuilder();
			for (AlignmentSpan span : covering(text, i, next, AlignmentSpan.class)) {
				Layout.Alignment align = span.getAlignment();
				out.append("<div align=\"").append(align == Layout.Alignment.ALIGN_CENTER ? "center"
						: align == Layout.Alignment.ALIGN_OPPOSITE ? "right" : "left").append("\">");
				close.insert(0, "</div>");
			}
			for (IndentSpan span : covering(text, i, next, IndentSpan.class)) {
				out.append("<blockquote>");
				close.insert(0, "</blockquote>");
			}
			withinRegion(out, text, i, next);
			out.append(close);
		}
		return out.toString();
	}

	/**
	 * The spans of a kind that hold text and cover the whole range start..end.
	 */
	private static <T> List<T> covering(Spanned text, int start, int end, Class<T> kind) {
		List<T> result = new ArrayList<T>();
		for (T span : text.getSpans(start, end, kind)) {
			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			if (spanStart < spanEnd && spanStart <= start && spanEnd >= end) {
				result.add(span);
			}
		}
		return result;
	}

	private static void withinRegion(StringBuilder out, Spanned text, int start, int end) {
		int next;
		for (int i = start; i < end; i = next) {
			next = text.nextSpanTransition(i, end, CharacterStyle.class);
			List<CharacterStyle> spans = covering(text, i, next, CharacterStyle.class);
			StringBuilder close = new StringBuilder();
			boolean image = false;
			for (CharacterStyle span : spans) {
				if (span instanceof ImageSpan || span instanceof ResourceImageSpan) {
					String source = span instanceof ImageSpan ? ((ImageSpan) span).getSource()
							: ((ResourceImageSpan) span).getSource();
					if (source != null) {
						out.append("<img src=\"").append(source).append("\">");
					}
					image = true;
				}
			}
			if (image) {
				continue;
			}
			for (CharacterStyle span : spans) {
				if (span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD_ITALIC) {
					out.append("<b><i>");
					close.insert(0, "</i></b>");
					continue;
				}
				String tag = openTag(span);
				if (tag != null) {
					out.append('<').append(tag).append('>');
					close.insert(0, "</" + tag.split(" ")[0] + ">");
				}
			}
			escape(out, text, i, next);
			out.append(close);
		}
	}

	/**
	 * The opening tag, without its brackets, that the reader turns back into this span.
	 */
	private static String openTag(CharacterStyle span) {
		if (span instanceof StyleSpan) {
			int style = ((StyleSpan) span).getStyle();
			return style == Typeface.BOLD ? "b" : style == Typeface.ITALIC ? "i" : null;
		} else if (span instanceof UnderlineSpan) {
			return "u";
		} else if (span instanceof ForegroundColorSpan) {
			return String.format("font color=\"#%06X\"", ((ForegroundColorSpan) span).getForegroundColor() & 0xFFFFFF);
		} else if (span instanceof AbsoluteSizeSpan) {
			AbsoluteSizeSpan size = (AbsoluteSizeSpan) span;
			float px = size.getDip() ? size.getSize() * Resources.getSystem().getDisplayMetrics().density : size.getSize();
			// The reader multiplies the font size by 6 into pixels.
			return "font size=\"" + Math.max(1, Math.round(px / 6)) + "\"";
		} else if (span instanceof TypefaceSpan) {
			return "font face=\"" + ((TypefaceSpan) span).getFamily() + "\"";
		} else if (span instanceof URLSpan) {
			return "a href=\"" + ((URLSpan) span).getURL().replace("\"", "&quot;") + "\"";
		} else if (span instanceof RelativeSizeSpan) {
			return ((RelativeSizeSpan) span).getSizeChange() > 1 ? "big" : "small";
		} else if (span instanceof SuperscriptSpan) {
			return "sup";
		} else if (span instanceof SubscriptSpan) {
			return "sub";
		}
		return null;
	}

	/**
	 * Writes the text with markup characters escaped. A line break becomes br, and a space the
	 * reader would fold away (a second one, or one that starts a line) becomes &nbsp;.
	 */
	private static void escape(StringBuilder out, Spanned text, int start, int end) {
		for (int i = start; i < end; i++) {
			char c = text.charAt(i);
			if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '&') {
				out.append("&amp;");
			} else if (c == '\n') {
				out.append("<br>");
			} else if (c == ' ' && (i == 0 || text.charAt(i - 1) == ' ' || text.charAt(i - 1) == '\n')) {
				out.append("&nbsp;");
			} else if (c != '\uFFFC') {
				out.append(c);
			}
		}
	}
}
