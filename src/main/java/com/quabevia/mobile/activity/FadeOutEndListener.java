/*
 * Animation listener that hides the given view once its fade-out finishes.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener {

	final DirectCallControl control;
	private final View view;

	FadeOutEndListener(DirectCallControl control, View view) {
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
		// GONE rather than INVISIBLE, so the view stops taking layout space after the animation.
		view.setVisibility(View.GONE);
	}

}
