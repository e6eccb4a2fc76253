package com.quabevia.mobile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as wide as its parent lets it be and as tall as its image's proportions ask, so a
 * banner or a preview of any size shows whole without bars. Without an image (or while the image
 * has no size yet), or with a fixed height, it measures like a plain image view.
 */
public class DynamicImageView extends ImageView {

  public DynamicImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Drawable d = getDrawable();
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // An UNSPECIFIED width gives no size to scale from, and an EXACTLY height must not change.
    if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
        || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    // Rounded up; e.g. 1000 wide with a 300 × 100 image gives 333.3, so 334.
    int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    setMeasuredDimension(width, height);
  }
}
