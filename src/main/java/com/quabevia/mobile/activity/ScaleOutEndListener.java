package com.quabevia.mobile.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sets the view to GONE when its scale-out ends. Only the keypad button also closes the call
 * screen.
 */
class ScaleOutEndListener implements Animation.AnimationListener {

	final DirectCallControl control;
	private final View view;

	ScaleOutEndListener(DirectCallControl control, View view) {
		this.control = control;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
		// The keypad button scales out last, after mute and speaker: the call screen closes then,
		// and its onDestroy saves the call record.
		if (view == control.keypadButton && control.activity != null) {
			control.activity.finish();
		}
	}

}
