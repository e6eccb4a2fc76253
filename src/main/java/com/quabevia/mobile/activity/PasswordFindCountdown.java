/*
 * Runnable that drives a once-per-second countdown on PasswordFindActivity's code button, reading
 * and decrementing the activity's countdownSeconds on each tick.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.R;

class PasswordFindCountdown implements Runnable {
	final PasswordFindActivity activity;
	
	PasswordFindCountdown(PasswordFindActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Trace from 24: successive ticks show "(24)" down to "(1)", and each one reposts itself
		// after 1000 ms. The tick that finds 0 re-enables the button, drops the count suffix and
		// resets the counter to 24 for the next request.
		if(activity.countdownSeconds == 0) {
			activity.countdownSeconds = 24;
			activity.codeButton.setEnabled(true);
			activity.codeButton.setText(activity.getString(R.string.get_verification_code));
			activity.handler.removeCallbacks(this);
		} else {
			activity.codeButton.setEnabled(false);
			activity.codeButton.setText(activity.getString(R.string.get_verification_code) + "("+ activity.countdownSeconds +")");
			activity.handler.postDelayed(this, 1000);
			activity.countdownSeconds--;
		}
	}
}
