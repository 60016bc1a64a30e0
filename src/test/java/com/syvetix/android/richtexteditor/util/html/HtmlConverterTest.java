package com.syvetix.android.richtexteditor.util.html;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
		assertEquals("first line<br>second &nbsp;line<br><br>&nbsp;indented &lt;tag&gt; &amp; more",
				HtmlConverter.toHtml(new SpannableStringBuilder(text)));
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
		for (StyleSpan span : back.getSpans(5, 9, StyleSpan.class)) {
			italic |= span.getStyle() & Typeface.ITALIC;
		}
		assertEquals(Typeface.ITALIC, italic);
		assertEquals(0, back.getSpans(0, 4, StyleSpan.class)[0].getStyle() & Typeface.ITALIC);
		URLSpan link = back.getSpans(10, 14, URLSpan.class)[0];
		assertEquals("http://127.0.0.1/?a=1&b=\"2\"", link.getURL());
		assertEquals(10, back.getSpanStart(link));
	}
}
