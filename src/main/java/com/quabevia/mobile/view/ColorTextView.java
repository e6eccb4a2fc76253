package com.quabevia.mobile.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quabevia.mobile.R;

/**
 * A text view for search results: the part of the text that matches the search key is drawn in
 * the highlight colour. Letters match whatever their case, and the spaces and dashes of a
 * formatted number are skipped, so "0013" matches "138-0013-8000".
 */
public class ColorTextView extends TextView {

  private int highlightColor;

  public ColorTextView(Context context) {
    this(context, null);
  }

  public ColorTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    highlightColor = context.getResources().getColor(R.color.blue);
  }

  /**
   * Shows text with the first match of key coloured; without a match (or a key) the text is shown
   * plain.
   */
  public void setHighlightText(String text, String key) {
    if (text == null) {
      setText("");
      return;
    }
    int[] match = findMatch(text, key);
    if (match == null) {
      setText(text);
      return;
    }
    SpannableString span = new SpannableString(text);
    span.setSpan(new ForegroundColorSpan(highlightColor), match[0], match[1],
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    setText(span);
  }

  /**
   * Returns the start and end (exclusive) of key in text, or null. The separators are left out of
   * both before comparing; the match is then mapped back onto the text as written.
   */
  static int[] findMatch(String text, String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }
    // A key made only of separators matches nothing.
    String needle = strip(key).toLowerCase();
    if (needle.length() == 0) {
      return null;
    }
    StringBuilder hay = new StringBuilder();
    // where[k] is the index in text of the k-th kept character; text.length() is enough when there
    // are no separators.
    int[] where = new int[text.length()];
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (!isSeparator(c)) {
        where[hay.length()] = i;
        // Text and key are both lowercased, so letters match whatever their case.
        hay.append(Character.toLowerCase(c));
      }
    }
    int at = hay.indexOf(needle);
    if (at < 0) {
      return null;
    }
    // E.g. "0013" in "138-0013-8000": the kept text is "13800138000", the match starts at 3,
    // where[3] = 4 and where[6] = 7, so the span is 4 to 8.
    return new int[] { where[at], where[at + needle.length() - 1] + 1 };
  }

  private static String strip(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      if (!isSeparator(s.charAt(i))) {
        b.append(s.charAt(i));
      }
    }
    return b.toString();
  }

  private static boolean isSeparator(char c) {
    return c == ' ' || c == '-';
  }
}
