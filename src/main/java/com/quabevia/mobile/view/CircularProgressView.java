package com.quabevia.mobile.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.quabevia.mobile.R;

/**
 * A round progress ring, a loading spinner unless cpv_indeterminate is false. Indeterminate, an
 * arc turns round and round, growing and shrinking cpv_animSteps times per cpv_animDuration while
 * the whole ring turns once per cpv_animSyncDuration. Determinate, the arc covers cpv_progress of cpv_maxProgress, moving to a
 * new value over cpv_animSwoopDuration. The animation runs from startAnimation() (or by itself on
 * attach with cpv_animAutostart) until the view is hidden or detached.
 */
public class CircularProgressView extends View {

  /** Shortest and longest arc of the indeterminate ring, in degrees. */
  private static final float MIN_SWEEP = 15f;
  private static final float MAX_SWEEP = 270f;

  private float progress;
  private float maxProgress;
  private int animDuration;
  private int animSwoopDuration;
  private int animSyncDuration;
  private int color;
  private int thickness;
  private boolean indeterminate;
  private boolean autostart;
  private int animSteps;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();

  private ValueAnimator spinAnimator;
  private ValueAnimator progressAnimator;
  /** Milliseconds into the indeterminate animation, and the progress as drawn. */
  private float elapsed;
  private float shownProgress;
  /** Where the arc had crept to when the indeterminate animation last started over. */
  private float cycleTurn;

  public CircularProgressView(Context context) {
    this(context, null);
  }

  public CircularProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressViewAttrs,
        defStyle, 0);
    progress = a.getFloat(R.styleable.CircularProgressView_cpv_progress, 0f);
    maxProgress = a.getFloat(R.styleable.CircularProgressView_cpv_maxProgress, 100f);
    animDuration = a.getInteger(R.styleable.CircularProgressView_cpv_animDuration, 4000);
    animSwoopDuration = a.getInteger(R.styleable.CircularProgressView_cpv_animSwoopDuration, 5000);
    animSyncDuration = a.getInteger(R.styleable.CircularProgressView_cpv_animSyncDuration, 2000);
    color = a.getColor(R.styleable.CircularProgressView_cpv_color,
        getResources().getColor(R.color.cpv_default_color));
    thickness = a.getDimensionPixelSize(R.styleable.CircularProgressView_cpv_thickness,
        getResources().getDimensionPixelSize(R.dimen.cpv_default_thickness));
    indeterminate = a.getBoolean(R.styleable.CircularProgressView_cpv_indeterminate, true);
    autostart = a.getBoolean(R.styleable.CircularProgressView_cpv_animAutostart, true);
    // At least one step, as spinnerArc divides the duration by the step count.
    animSteps = Math.max(1, a.getInteger(R.styleable.CircularProgressView_cpv_animSteps, 3));
    a.recycle();
    // The ring starts drawn at the initial progress, so the first start does not swoop.
    shownProgress = progress;
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  /** Starts the ring in its current mode: spinning if indeterminate, else moving to progress. */
  public void startAnimation() {
    // Any running animator is cancelled first, so at most one runs.
    stopAnimation();
    if (indeterminate) {
      // The animated value is the milliseconds into the cycle, from 0 to animDuration, repeating
      // forever.
      spinAnimator = ValueAnimator.ofFloat(0f, animDuration);
      spinAnimator.setDuration(animDuration);
      spinAnimator.setInterpolator(new LinearInterpolator());
      spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
      spinAnimator.addUpdateListener(new Update(this, true));
      spinAnimator.start();
    } else if (shownProgress != progress) {
      // Starts from the value as drawn, so a new value arriving mid-swoop goes on without a jump.
      progressAnimator = ValueAnimator.ofFloat(shownProgress, progress);
      progressAnimator.setDuration(animSwoopDuration);
      progressAnimator.setInterpolator(new DecelerateInterpolator());
      progressAnimator.addUpdateListener(new Update(this, false));
      progressAnimator.start();
    }
  }

  /** Shows the ring as a loading spinner: indeterminate, and turning. */
  public void startLoading() {
    indeterminate = true;
    startAnimation();
  }

  public void stopAnimation() {
    if (spinAnimator != null) {
      spinAnimator.cancel();
      spinAnimator = null;
    }
    if (progressAnimator != null) {
      progressAnimator.cancel();
      progressAnimator = null;
    }
  }

  public void setProgress(float progress) {
    this.progress = progress;
    // While spinning, the value is only stored.
    if (!indeterminate) {
      startAnimation();
    }
  }

  void onAnimated(boolean spin, float value) {
    if (spin) {
      // A smaller value than last time means the animation has repeated.
      if (value < elapsed) {
        // The animation started over: carry on from where the arc stopped.
        cycleTurn = (cycleTurn + animSteps * (MAX_SWEEP - MIN_SWEEP)) % 360f;
      }
      elapsed = value;
    } else {
      shownProgress = value;
    }
    invalidate();
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility != VISIBLE) {
      stopAnimation();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Only a visible view starts by itself.
    if (autostart && getVisibility() == VISIBLE) {
      startAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    stopAnimation();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Square: the smaller side wins.
    int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
    // If one side measured 0, the other side is used instead.
    if (size == 0) {
      size = Math.max(getMeasuredWidth(), getMeasuredHeight());
    }
    setMeasuredDimension(size, size);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Inset by half the stroke, so the stroke is not clipped at the edges.
    float half = thickness / 2f;
    bounds.set(getPaddingLeft() + half, getPaddingTop() + half, w - getPaddingRight() - half,
        h - getPaddingBottom() - half);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setColor(color);
    paint.setStrokeWidth(thickness);
    if (indeterminate) {
      float[] arc = spinnerArc(elapsed, animDuration, animSyncDuration, animSteps);
      canvas.drawArc(bounds, arc[0] + cycleTurn, arc[1], false, paint);
    } else if (maxProgress > 0) {
      // Clockwise from the top (-90°); e.g. 25 of 100 sweeps 90°.
      canvas.drawArc(bounds, -90f, 360f * shownProgress / maxProgress, false, paint);
    }
  }

  /**
   * The indeterminate arc at time t (ms): its start angle and sweep. Each step first stretches the
   * head ahead (first half), then pulls the tail after it (second half), so the arc creeps forward
   * by MAX_SWEEP - MIN_SWEEP per step; the whole ring also turns once per sync period (which
   * should divide the duration, so the turn goes on smoothly when the animation repeats).
   */
  static float[] spinnerArc(float t, int duration, int syncDuration, int steps) {
    float stepTime = (float) duration / steps;
    // With the defaults, 4000 ms and 3 steps, a step lasts about 1333 ms; t = 2000 gives step 1 at
    // phase 0.5.
    int step = (int) (t / stepTime) % steps;
    float phase = (t % stepTime) / stepTime;
    float grow = MAX_SWEEP - MIN_SWEEP;
    float head;
    float tail;
    if (phase < 0.5f) {
      tail = 0f;
      // First half: the head grows from 15° to 270° while the tail stays put.
      head = MIN_SWEEP + ease(phase * 2f) * grow;
    } else {
      tail = ease((phase - 0.5f) * 2f) * grow;
      head = MAX_SWEEP;
    }
    // A sync period of 0 or less adds no turn.
    float turn = syncDuration > 0 ? 360f * (t % syncDuration) / syncDuration : 0f;
    float start = -90f + turn + step * grow + tail;
    // The sweep always lies between MIN_SWEEP and MAX_SWEEP.
    return new float[] { start % 360f, head - tail };
  }

  private static float ease(float x) {
    // Maps 0..1 onto 0..1, slow at both ends.
    return (float) (1 - Math.cos(x * Math.PI)) / 2f;
  }

  static class Update implements ValueAnimator.AnimatorUpdateListener {
    private final CircularProgressView view;
    private final boolean spin;

    Update(CircularProgressView view, boolean spin) {
      this.view = view;
      this.spin = spin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      // ofFloat animators always yield Float values.
      view.onAnimated(spin, (Float) animation.getAnimatedValue());
    }
  }
}
