package com.quabevia.mobile.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;

/**
 * The app's dialog: a title, a message or a layout of the caller's own, and a row of buttons.
 * The cancel button, when set, sits first and reports index 0; the other buttons report 1, 2, ...
 * in the order given, whether or not there is a cancel button. Any button dismisses the dialog
 * before the listener hears of it.
 */
public class CustomDialog extends Dialog {

  /** Hears the button pressed: 0 is the cancel button, 1 the first of the others. */
  public interface DialogClickListener {
    void onClick(CustomDialog dialog, int index);
  }

  private TextView titleView;
  private TextView messageView;
  private FrameLayout contentView;
  private View bottomView;
  private LinearLayout buttonRow;

  private CharSequence cancelText;
  private CharSequence[] buttonTexts = new CharSequence[0];
  private DialogClickListener listener;

  public CustomDialog(Context context) {
    super(context, R.style.custom_dialog);
    // The layout must be set before the views are looked up.
    setContentView(R.layout.dialog_base);
    titleView = (TextView) findViewById(R.id.dialog_title);
    messageView = (TextView) findViewById(R.id.dialog_msg);
    contentView = (FrameLayout) findViewById(R.id.dialog_content);
    bottomView = findViewById(R.id.dialog_bottom);
    // The button row must stay the second child of dialog_bottom.
    buttonRow = (LinearLayout) ((ViewGroup) bottomView).getChildAt(1);
    // 85% of the screen's width, whatever the content asks for.
    int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
    getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Title and message stay hidden until they are given.
    setText(titleView, null);
    setText(messageView, null);
    // Hides the empty button bar until buttons are set.
    buildButtons();
  }

  public void setTitleText(String title) {
    setText(titleView, title);
  }

  @Override
  public void setTitle(CharSequence title) {
    setText(titleView, title);
  }

  @Override
  public void setTitle(int titleId) {
    setText(titleView, getContext().getString(titleId));
  }

  public void setMessageText(String message) {
    setText(messageView, message);
  }

  public void setMessage(String message) {
    setText(messageView, message);
  }

  public void setMessageRes(int messageId) {
    setText(messageView, getContext().getString(messageId));
  }

  /** Puts a layout of the caller's own under the message; its views are found with findViewById. */
  public void setContentLayout(int layoutId) {
    // Replaces any layout set before.
    contentView.removeAllViews();
    LayoutInflater.from(getContext()).inflate(layoutId, contentView, true);
    contentView.setVisibility(View.VISIBLE);
  }

  public void setCancelButton(int textId) {
    cancelText = getContext().getString(textId);
    buildButtons();
  }

  public void setButtonRes(int[] textIds) {
    setButtons(textIds);
  }

  public void setButtons(int[] textIds) {
    String[] texts = new String[textIds.length];
    for (int i = 0; i < textIds.length; i++) {
      texts[i] = getContext().getString(textIds[i]);
    }
    setButtons(texts);
  }

  public void setButtons(String[] texts) {
    // Null means no buttons other than cancel; the cancel button is kept.
    buttonTexts = texts == null ? new CharSequence[0] : texts;
    buildButtons();
  }

  public void setOnButtonClickListener(DialogClickListener listener) {
    this.listener = listener;
  }

  /** Called by the buttons: closes the dialog, then tells the listener. */
  void onButton(int index) {
    // Dismissed first, so the listener may show another dialog, or this one again.
    dismiss();
    if (listener != null) {
      listener.onClick(this, index);
    }
  }

  private void buildButtons() {
    buttonRow.removeAllViews();
    if (cancelText != null) {
      // The cancel button is grey and always index 0, placed before the others.
      addButton(cancelText, 0, 0xff666666);
    }
    for (int i = 0; i < buttonTexts.length; i++) {
      // The other buttons count from 1 even when there is no cancel button.
      addButton(buttonTexts[i], i + 1, getContext().getResources().getColor(R.color.blue));
    }
    // Without any button the whole bottom bar is hidden.
    bottomView.setVisibility(buttonRow.getChildCount() == 0 ? View.GONE : View.VISIBLE);
  }

  private void addButton(CharSequence text, int index, int color) {
    // A 1 px divider goes between buttons, never before the first one.
    if (buttonRow.getChildCount() > 0) {
      View line = new View(getContext());
      line.setBackgroundColor(0xffdddddd);
      buttonRow.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    TextView button = new TextView(getContext());
    button.setText(text);
    button.setTextColor(color);
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    button.setGravity(Gravity.CENTER);
    button.setTag(index);
    button.setOnClickListener(new ButtonClick(this, index));
    // Width 0 with weight 1: all the buttons share the row equally.
    buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
  }

  private static void setText(TextView view, CharSequence text) {
    view.setText(text);
    // Null or empty text hides the view, so it takes no room.
    view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
  }

  static class ButtonClick implements View.OnClickListener {
    private final CustomDialog dialog;
    private final int index;

    ButtonClick(CustomDialog dialog, int index) {
      this.dialog = dialog;
      this.index = index;
    }

    @Override
    public void onClick(View v) {
      dialog.onButton(index);
    }
  }
}
