/*
 * Runnable that counts down once a second on PhoneBindActivity's bindIvrButton using the
 * activity's countdownSeconds and handler. Each non-zero tick disables the button, appends e.g.
 * "(5)" to the login_code text, reposts itself in 1000 ms and decrements the count. A tick at 0
 * re-enables the button and resets the count to 24.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.R;

class PhoneBindCountdown implements Runnable {
	final PhoneBindActivity activity;
	
	PhoneBindCountdown(PhoneBindActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if(activity.countdownSeconds == 0) {
			activity.countdownSeconds = 24;
			activity.bindIvrButton.setEnabled(true);
			activity.bindIvrButton.setText(activity.getResources().getString(R.string.login_code));
			activity.handler.removeCallbacks(this);
		} else {
			activity.bindIvrButton.setEnabled(false);
			activity.bindIvrButton.setText(activity.getResources().getString(R.string.login_code) 
					+ "("+ activity.countdownSeconds +")");
			activity.handler.postDelayed(this, 1000);
			activity.countdownSeconds--;
		}
	}
}
