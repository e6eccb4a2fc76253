/*
 * Finishes the controller's activity on message 101; any other msg.what is used as an index into
 * both stateViews and stateAnimations, so it must be in range for both.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;

class AnimationHandler extends Handler {
	final CallingController activity;

	AnimationHandler(CallingController activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		if (msg.what == 101) {
			activity.activity.finish();
		} else {
			// start the animation of the view at this index
			activity.stateViews[msg.what].startAnimation(activity.stateAnimations[msg.what]);
		}
	}
}
