package com.quabevia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports its vertical scroll position whenever it changes, for screens whose
 * header follows the scrolling.
 */
public class MyScrollView extends ScrollView {

  /**
   * Receives the new vertical scroll offset in pixels.
   */
  public interface OnScrollListener {
    void onScrollChanged(int scrollY);
  }

  private OnScrollListener onScrollListener;

  public MyScrollView(Context context) {
    super(context);
  }

  public MyScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOnScrollListener(OnScrollListener listener) {
    this.onScrollListener = listener;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (onScrollListener != null) {
      // Only the vertical offset is passed on; it is reported on every change, flings included.
      onScrollListener.onScrollChanged(t);
    }
  }
}
