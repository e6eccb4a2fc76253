/*
 * When the watched animation ends, clears it from the animated view and gives the target view
 * fixed layout params: full parent width, the stored height, placed below the user icon.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.quabevia.mobile.R;

class LayoutAnimationListener implements Animation.AnimationListener {

    final CallWaitActivity activity;
    private final int layoutHeight;
    private final View targetView;
    private final View animatedView;

    LayoutAnimationListener(CallWaitActivity activity, View animatedView, int layoutHeight, View targetView) {
        this.activity = activity;
        this.animatedView = animatedView;
        this.layoutHeight = layoutHeight;
        this.targetView = targetView;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animatedView.clearAnimation();
        // New params replace any earlier ones wholesale, so rules other than BELOW the user icon
        // are dropped; layoutHeight is taken in pixels as LayoutParams expects.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, layoutHeight);
        lp.addRule(RelativeLayout.BELOW, R.id.iv_usericon);
        targetView.setLayoutParams(lp);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
