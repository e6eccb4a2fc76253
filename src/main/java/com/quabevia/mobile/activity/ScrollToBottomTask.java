/*
 * Runnable that scrolls ContactChooseActivity's member strip fully to the right, so its rightmost
 * end is visible.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class ScrollToBottomTask implements Runnable {
	final ContactChooseActivity contactChooseActivity;

	ScrollToBottomTask(ContactChooseActivity contactchooseactivity) {
		contactChooseActivity = contactchooseactivity;
	}

	@Override
	public void run() {
		contactChooseActivity.membersScroll.fullScroll(View.FOCUS_RIGHT);
	}

}
