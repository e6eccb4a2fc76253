/*
 * A narrow vertical index bar that draws a star, A to Z and '#' stacked top to bottom and reports
 * the symbol under the finger to a LetterListener. onMeasure splits the given height evenly among
 * the 28 symbols and sizes the text from that slot height, and onDraw puts each baseline at the
 * bottom of its slot. onTouchEvent maps the touch Y to a slot index, calls onLetter when the index
 * changes within a gesture, and calls onPressState(false) on release.
 */
package com.quabevia.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.R;

public class AlphaView extends TextView {

  private boolean pressed = false;

  private LetterListener letterListener;

  private float viewHeight;

  private float viewWidth;

  private float letterHeight;

  private Paint paint;

  private char[] letters = { '\u2605', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
      'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
      'V', 'W', 'X', 'Y', 'Z', '#' };

  /**
   * Index last reported to the listener; set to -1 on release so the same letter is reported again
   * in the next gesture.
   */
  private int lastIndex;

  int selectedIndex = -1;

  public int index;
  
  public AlphaView(Context context) {
    this(context, null);
  }

  public AlphaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    index = 0;
    setClickable(true);
    setFocusable(true);
    paint = getPaint();
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setAntiAlias(true);

    paint.setColor(context.getResources().getColor(R.color.text6_color));
    // Fixed width of 25 dp in pixels; onMeasure uses it whatever the width spec says.
    viewWidth = AndroidUtil.dip2px(context, 25);
  }

  

  public void setLetterListener(LetterListener listener) {
    this.letterListener = listener;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float height = 0;
    for (int i = 0; i < letters.length; i++) {
      // Baseline at the bottom of slot i: with a 560 px height each slot is 20 px, so the star
      // sits at y=20 and 'A' at y=40.
      height += letterHeight;
      canvas.drawText(new StringBuilder(String.valueOf(letters[i])).toString(), 
          viewWidth / 2, height, paint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Height comes from the spec size alone, whatever its mode.
    viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    letterHeight = viewHeight / letters.length;
    // Text size is 70% of a slot, e.g. 14 px for 20 px slots.
    paint.setTextSize((int) (letterHeight * 0.7));
    setMeasuredDimension((int) viewWidth, (int) viewHeight);
  }

  public void reset(){
    this.pressed = false;
    this.invalidate();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
      pressed = true;
    else if (event.getAction() == MotionEvent.ACTION_UP) {
      pressed = false;
      lastIndex = -1;
      if (letterListener != null) {
        letterListener.onPressState(pressed);
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      pressed = true;
    }
    
    // Touches above or below the view keep the previous selectedIndex and clear pressed.
    if (event.getY() > 0 && event.getY() < viewHeight) {
      // With 20 px slots, y=45 gives index 2, which is 'B'.
      selectedIndex = (int) (event.getY() / letterHeight);
      selectedIndex = Math.min(selectedIndex, letters.length);
    } else pressed = false;
    
        
    // A letter is reported only when the index changes, and never on ACTION_UP.
    if (letterListener != null && selectedIndex != lastIndex
        && event.getAction() != MotionEvent.ACTION_UP) {
      lastIndex = selectedIndex;
      letterListener.onLetter(letters[lastIndex]);
    }
    
    if (event.getX() < 0) {
      pressed = false;
    }
    
    this.invalidate();
    return super.onTouchEvent(event);
  }

  public interface LetterListener {
    void onLetter(char letter);
    void onPressState(boolean press);
    void onRelease();
  }
}
