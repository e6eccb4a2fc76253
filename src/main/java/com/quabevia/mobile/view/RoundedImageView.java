package com.quabevia.mobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quabevia.mobile.R;

/**
 * An image view cut to a rounded rectangle (corner_radius) or to an oval (oval), with an optional
 * ring around it (border_width, border_color). With mutate_background the background is cut the
 * same way; otherwise only the image is.
 */
public class RoundedImageView extends ImageView {

  private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX, ScaleType.FIT_XY,
      ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER,
      ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

  private float cornerRadius;
  private float borderWidth;
  private int borderColor;
  private boolean mutateBackground;
  private boolean oval;

  private final Path clip = new Path();
  private final RectF bounds = new RectF();
  private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RoundedImageView(Context context) {
    this(context, null);
  }

  public RoundedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
    int scale = a.getInt(R.styleable.RoundedImageView_android_scaleType, -1);
    if (scale >= 0 && scale < SCALE_TYPES.length) {
      setScaleType(SCALE_TYPES[scale]);
    }
    cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
    borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
    borderColor = a.getColor(R.styleable.RoundedImageView_border_color, 0xff000000);
    mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
    oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
    a.recycle();
    borderPaint.setStyle(Paint.Style.STROKE);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    clip.reset();
    if (oval) {
      clip.addOval(bounds, Path.Direction.CW);
    } else {
      clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    if (!mutateBackground) {
      super.draw(canvas);
      return;
    }
    int save = canvas.save();
    canvas.clipPath(clip);
    super.draw(canvas);
    canvas.restoreToCount(save);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int save = canvas.save();
    canvas.clipPath(clip);
    super.onDraw(canvas);
    canvas.restoreToCount(save);
    if (borderWidth > 0) {
      // The ring lies inside the bounds: the stroke is centred on a rect inset by half its width.
      float inset = borderWidth / 2;
      RectF ring = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset,
          bounds.bottom - inset);
      borderPaint.setStrokeWidth(borderWidth);
      borderPaint.setColor(borderColor);
      if (oval) {
        canvas.drawOval(ring, borderPaint);
      } else {
        float r = Math.max(0, cornerRadius - inset);
        canvas.drawRoundRect(ring, r, r, borderPaint);
      }
    }
  }
}
