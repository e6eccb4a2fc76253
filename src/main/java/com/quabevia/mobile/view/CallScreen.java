package com.quabevia.mobile.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;

/**
 * The strip shown over the system's incoming-call screen when the server rings the user back: it
 * names the person being called, so the user knows which call to pick up. One strip at a time; it
 * goes when the line is idle again (dismiss) or when it is tapped.
 */
public class CallScreen {

  /**
   * The strip on screen, or null; only used on the main thread.
   */
  private static View shown;

  private CallScreen() {
  }

  /** Shows (or updates) the strip with the callee's name and number. Call on the main thread. */
  public static void show(String name, String number) {
    Context context = AppConfigure.getAppContext();
    if (context == null) {
      return;
    }
    if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
      // Without the overlay permission the system refuses the window.
      return;
    }
    // A repeated show reuses the strip and only updates its texts.
    if (shown == null) {
      View view = LayoutInflater.from(context).inflate(R.layout.widget_callphone, null);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      try {
        // If the window is refused, nothing is shown and shown stays null, so a later call tries
        // again.
        windowManager(context).addView(view, layoutParams(context));
      } catch (RuntimeException e) {
        e.printStackTrace();
        return;
      }
      shown = view;
    }
    TextView nameText = (TextView) shown.findViewById(R.id.tv_callname);
    TextView phoneText = (TextView) shown.findViewById(R.id.tv_callphone);
    // Without a name the number takes the name line and the second line is hidden.
    if (TextUtils.isEmpty(name)) {
      nameText.setText(number);
      phoneText.setVisibility(View.GONE);
    } else {
      nameText.setText(name);
      phoneText.setText(number);
      phoneText.setVisibility(View.VISIBLE);
    }
  }

  /** Takes the strip away, if it is shown. */
  public static void dismiss() {
    View view = shown;
    // Cleared before removal, so a failing removeView still leaves no strip recorded and a second
    // dismiss does nothing.
    shown = null;
    if (view == null) {
      return;
    }
    try {
      windowManager(view.getContext()).removeView(view);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  private static WindowManager windowManager(Context context) {
    return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  private static WindowManager.LayoutParams layoutParams(Context context) {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // TYPE_PHONE cannot be used for overlays from API 26; TYPE_APPLICATION_OVERLAY takes its
    // place.
    params.type = Build.VERSION.SDK_INT >= 26
        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        : WindowManager.LayoutParams.TYPE_PHONE;
    // Not focusable and not touch modal: touches outside the strip reach the call screen beneath
    // it, so the call can still be answered.
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    params.format = PixelFormat.TRANSLUCENT;
    params.gravity = Gravity.TOP;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // 120 dp below the top, e.g. 360 px at density 3.
    params.y = (int) (context.getResources().getDisplayMetrics().density * 120);
    return params;
  }
}
