/*
 * Runnable that scrolls the activity's members scroll view fully to its right end when it runs.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class ScrollToEndTask implements Runnable {
	final ContactChooseActivity activity;

	ScrollToEndTask(ContactChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// scroll to the right end
		activity.membersScroll.fullScroll(View.FOCUS_RIGHT);
	}
};
