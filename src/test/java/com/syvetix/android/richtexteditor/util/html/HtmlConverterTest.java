/*
 * Checks HtmlConverter in both directions: the HTML that toHtml produces for plain text, and what
 * survives a trip to HTML and back through fromHtml. The tests cover spacing, escaped characters,
 * overlapping style and link ranges, nested div alignment, and an indent after parcelling.
 * readBack is the shared round trip, and it hands fromHtml a SimpleImageGetter over the
 * application resources.
 */
package com.syvetix.android.richtexteditor.util.html;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.syvetix.android.qnote.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlConverterTest {

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	private static Spanned readBack(Spanned text) {
		return HtmlConverter.fromHtml(HtmlConverter.toHtml(text),
				new SimpleImageGetter("", RuntimeEnvironment.getApplication().getResources()), null);
	}

	@Test
	public void lineBreaksSpacesAndMarkupCharactersReadBackUnchanged() {
		String text = "first line\nsecond  line\n\n indented <tag> & more";
		// Newlines become br tags, the second of two spaces and a space after a line break become
		// nbsp entities, and the markup characters are escaped.
		assertEquals("first line<br>second &nbsp;line<br><br>&nbsp;indented &lt;tag&gt; &amp; more",
				HtmlConverter.toHtml(new SpannableStringBuilder(text)));
		// Each nbsp entity comes back as U+00A0, so the expected text swaps those same spaces and
		// leaves the rest unchanged.
		assertEquals(text.replace("  ", " \u00A0").replace("\n ", "\n\u00A0"),
				readBack(new SpannableStringBuilder(text)).toString());
	}

	@Test
	public void overlappingStylesAndLinksKeepTheirRanges() {
		SpannableStringBuilder text = new SpannableStringBuilder("bold both link");
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new URLSpan("http://127.0.0.1/?a=1&b=\"2\""), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Spanned back = readBack(text);
		assertEquals("bold both link", back.toString());
		int italic = 0;
		// The bold and bold-italic spans may come back merged or split, so the italic bit is ORed
		// over every StyleSpan in 5..9 instead of being read from one span.
		for (StyleSpan span : back.getSpans(5, 9, StyleSpan.class)) {
			italic |= span.getStyle() & Typeface.ITALIC;
		}
		assertEquals(Typeface.ITALIC, italic);
		// Outside the overlap, in 0..4, the first style span must carry no italic bit.
		assertEquals(0, back.getSpans(0, 4, StyleSpan.class)[0].getStyle() & Typeface.ITALIC);
		URLSpan link = back.getSpans(10, 14, URLSpan.class)[0];
		// The URL holds an ampersand and quotes, so this checks they were escaped in the attribute
		// and restored on return.
		assertEquals("http://127.0.0.1/?a=1&b=\"2\"", link.getURL());
		assertEquals(10, back.getSpanStart(link));
	}

	@Test
	public void aNestedDivWithoutAlignKeepsTheOuterAlignment() {
		Spanned text = HtmlConverter.fromHtml("<div align=\"center\">outer <div>inner</div> tail</div>",
				new SimpleImageGetter("", RuntimeEnvironment.getApplication().getResources()), null);
		AlignmentSpan[] spans = text.getSpans(0, text.length(), AlignmentSpan.class);
		// Only one alignment span is expected: the inner div without align adds none and does not
		// end the outer one early; it runs from 0 to just past "tail".
		assertEquals(1, spans.length);
		assertEquals(Layout.Alignment.ALIGN_CENTER, spans[0].getAlignment());
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(text.toString().indexOf("tail") + 4, text.getSpanEnd(spans[0]));
	}

	@Test
	public void aParceledIndentComesBackAsAPlainIndent() {
		Spanned text = HtmlConverter.fromHtml("<blockquote>quoted</blockquote>",
				new SimpleImageGetter("", RuntimeEnvironment.getApplication().getResources()), null);
		Parcel parcel = Parcel.obtain();
		// Writes the spans to a parcel and reads them back as the platform does; the indent must
		// not return as a BulletSpan.
		TextUtils.writeToParcel(text, parcel, 0);
		parcel.setDataPosition(0);
		Spanned back = (Spanned) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(0, back.getSpans(0, back.length(), BulletSpan.class).length);
		LeadingMarginSpan indent = back.getSpans(0, back.length(), LeadingMarginSpan.class)[0];
		// The first-line margin before parcelling must equal the other-line margin after it, so
		// the indent is the same on every line.
		assertEquals(text.getSpans(0, text.length(), LeadingMarginSpan.class)[0].getLeadingMargin(true),
				indent.getLeadingMargin(false));
	}
}
