package com.quabevia.mobile.view.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quabevia.mobile.R;

/**
 * An on/off switch: a rounded track with a round spot that sits left when off and right when on.
 * Off, the track is offColor inside an offBorderColor ring (borderWidth wide); on, it fills with
 * onColor. A tap flips it and tells the ToggleListener; setToggleOn/Off set the state from code
 * and tell no one. With animate the spot slides, otherwise it jumps.
 */
public class ToggleButton extends View {

  /** Hears the state the user switched to. */
  public interface ToggleListener {
    void onToggle(boolean on);
  }

  private static final int SLIDE_MS = 200;

  private int borderWidth;
  private int offBorderColor;
  private int offColor;
  private int onColor;
  private int spotColor;
  private boolean animate;

  private boolean toggleOn;
  /** 0 with the spot at the left (off) to 1 at the right (on). */
  private float position;
  private ValueAnimator slide;
  private ToggleListener listener;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();

  public ToggleButton(Context context) {
    this(context, null);
  }

  public ToggleButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    float density = getResources().getDisplayMetrics().density;
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButtonAttrs, defStyle, 0);
    borderWidth = a.getDimensionPixelSize(R.styleable.ToggleButton_borderWidth, (int) (2 * density));
    offBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, 0xffdadbda);
    offColor = a.getColor(R.styleable.ToggleButton_offColor, 0xffffffff);
    onColor = a.getColor(R.styleable.ToggleButton_onColor, 0xff4ebb7f);
    spotColor = a.getColor(R.styleable.ToggleButton_spotColor, 0xffffffff);
    animate = a.getBoolean(R.styleable.ToggleButton_animate, true);
    a.recycle();
    setClickable(true);
  }

  public void setOnToggleChanged(ToggleListener listener) {
    this.listener = listener;
  }

  /** Switches over, as a tap does, and tells the listener. */
  public void toggle() {
    setState(!toggleOn, animate);
    if (listener != null) {
      listener.onToggle(toggleOn);
    }
  }

  @Override
  public boolean performClick() {
    toggle();
    return super.performClick();
  }

  public void setToggleOn() {
    setState(true, animate);
  }

  public void setToggleOff() {
    setState(false, animate);
  }

  private void setState(boolean on, boolean slideTo) {
    toggleOn = on;
    if (slide != null) {
      slide.cancel();
      slide = null;
    }
    float target = on ? 1f : 0f;
    if (!slideTo || !isAttachedToWindow()) {
      position = target;
      invalidate();
      return;
    }
    slide = ValueAnimator.ofFloat(position, target);
    slide.setDuration(SLIDE_MS);
    slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        position = (Float) animation.getAnimatedValue();
        invalidate();
      }
    });
    slide.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    if (slide != null) {
      slide.cancel();
      slide = null;
      position = toggleOn ? 1f : 0f;
    }
    super.onDetachedFromWindow();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    float density = getResources().getDisplayMetrics().density;
    int width = resolveSize((int) (50 * density), widthMeasureSpec);
    int height = resolveSize((int) (30 * density), heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float w = getWidth() - getPaddingLeft() - getPaddingRight();
    float h = getHeight() - getPaddingTop() - getPaddingBottom();
    if (w <= 0 || h <= 0) {
      return;
    }
    float left = getPaddingLeft();
    float top = getPaddingTop();
    float radius = h / 2;
    paint.setStyle(Paint.Style.FILL);

    // The track: the off border ring, then the inside fading from offColor to onColor.
    rect.set(left, top, left + w, top + h);
    paint.setColor(blend(offBorderColor, onColor, position));
    canvas.drawRoundRect(rect, radius, radius, paint);
    rect.inset(borderWidth, borderWidth);
    float inner = Math.max(0, radius - borderWidth);
    paint.setColor(blend(offColor, onColor, position));
    canvas.drawRoundRect(rect, inner, inner, paint);

    // The spot, from the left end to the right end.
    float cx = left + radius + position * (w - 2 * radius);
    paint.setColor(offBorderColor);
    canvas.drawCircle(cx, top + radius, radius, paint);
    paint.setColor(spotColor);
    canvas.drawCircle(cx, top + radius, inner, paint);
  }

  /** The colour fraction f of the way from a to b, channel by channel. */
  static int blend(int a, int b, float f) {
    int c = 0;
    for (int shift = 0; shift < 32; shift += 8) {
      int x = (a >>> shift) & 0xff;
      int y = (b >>> shift) & 0xff;
      c |= ((int) (x + (y - x) * f + 0.5f) & 0xff) << shift;
    }
    return c;
  }
}
