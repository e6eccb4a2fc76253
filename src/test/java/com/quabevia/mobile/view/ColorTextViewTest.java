/*
 * Checks ColorTextView.setHighlightText(text, query). Digit queries match across separators in the
 * shown text and letters ignore case. The match gets exactly one ForegroundColorSpan in
 * R.color.blue while the text itself stays unchanged. onlySpan fails any test whose highlight is
 * missing or split into several spans.
 */
package com.quabevia.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.quabevia.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search result's matched part is coloured, and only that part. */
@RunWith(RobolectricTestRunner.class)
public class ColorTextViewTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ForegroundColorSpan onlySpan(ColorTextView view) {
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		return spans[0];
	}

	@Test
	public void colorsTheMatchedDigitsOfANumber() {
		ColorTextView view = new ColorTextView(context);
		view.setHighlightText("13800138000", "0013");
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan span = onlySpan(view);
		assertEquals("13800138000", text.toString());
		// 0013 first occurs at index 3 of 13800138000, so the span is [3, 7) with an exclusive
		// end.
		assertEquals(3, text.getSpanStart(span));
		assertEquals(7, text.getSpanEnd(span));
		assertEquals(context.getResources().getColor(R.color.blue), span.getForegroundColor());
	}

	@Test
	public void skipsTheSeparatorsOfAFormattedNumber() {
		ColorTextView view = new ColorTextView(context);
		view.setHighlightText("138-0013 8000", "00138");
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan span = onlySpan(view);
		// The digits 00138 sit at indexes 4 to 9 around the space at 8, so the span [4, 10)
		// includes the separator between them.
		assertEquals("0013 8", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
	}

	@Test
	public void lettersMatchWhateverTheirCase() {
		ColorTextView view = new ColorTextView(context);
		view.setHighlightText("Zhang San", "san");
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan span = onlySpan(view);
		// S is at index 6 of "Zhang San", giving [6, 9) for the three letters.
		assertEquals(6, text.getSpanStart(span));
		assertEquals(9, text.getSpanEnd(span));
	}

	@Test
	public void withoutAMatchTheTextIsPlain() {
		ColorTextView view = new ColorTextView(context);
		view.setHighlightText("13800138000", "999");
		assertEquals("13800138000", view.getText().toString());
		assertFalse(view.getText() instanceof Spanned
				&& ((Spanned) view.getText()).getSpans(0, 11, ForegroundColorSpan.class).length > 0);
		// An empty query must also leave the text exactly as given.
		view.setHighlightText("13800138000", "");
		assertTrue(view.getText().toString().equals("13800138000"));
	}
}
