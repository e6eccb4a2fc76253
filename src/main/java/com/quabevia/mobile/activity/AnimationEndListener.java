/*
 * Finishes the slide-out that DirectCallControl.animateToKeypad starts on the speaker and mute
 * buttons. The view whose animation ended is removed from layout and its hidden flag is set on the
 * shared control. Once both flags are true, the keypad button gets its own scale-out.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

class AnimationEndListener implements Animation.AnimationListener {

	final DirectCallControl control;
	private final TextView view;

	AnimationEndListener(DirectCallControl control, TextView view) {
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
		if (view.getId() == control.muteButton.getId()) {
			control.muteButton.setVisibility(View.GONE);
			control.muteHidden = true;
		}
		if (view.getId() == control.speakerButton.getId()) {
			control.speakerButton.setVisibility(View.GONE);
			control.speakerHidden = true;
		}
		if (control.muteHidden && control.speakerHidden) {
			control.animateScaleOut(control.keypadButton);
		}
	}

}
