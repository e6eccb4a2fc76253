package com.quabevia.mobile.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.quabevia.mobile.R;

/**
 * Touches on an ad of the fliper: flipping pauses while the finger is down, and a tap (a touch
 * that did not move further than the touch slop) opens the ad's link, kept in the view's
 * tag_adurl tag, in the browser.
 */
class AdTouchListener implements View.OnTouchListener {

  private final AdsViewFliper fliper;
  private float downX;
  private float downY;

  AdTouchListener(AdsViewFliper fliper) {
    this.fliper = fliper;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      downX = event.getX();
      downY = event.getY();
      fliper.stopFlipping();
      // Consuming DOWN is what brings this listener the later UP and CANCEL.
      return true;
    case MotionEvent.ACTION_UP:
      // Flipping resumes whether or not the touch was a tap.
      fliper.startFlipping();
      int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
      // Only the end point is compared with the start, so a finger that wanders and comes back
      // still counts as a tap.
      if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
        openLink(v);
      }
      return true;
    case MotionEvent.ACTION_CANCEL:
      // A cancelled touch resumes flipping but never opens the link.
      fliper.startFlipping();
      return true;
    default:
      return true;
    }
  }

  private void openLink(View v) {
    Object url = v.getTag(R.string.tag_adurl);
    if (!(url instanceof String) || TextUtils.isEmpty((String) url)) {
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) url));
    // NEW_TASK because the view's context need not be an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      v.getContext().startActivity(intent);
    } catch (Exception e) {
      // No app can open the link: the tap does nothing.
      e.printStackTrace();
    }
  }
}
