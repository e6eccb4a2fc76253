/*
 * Runnable that removes the view it was built with from the activity's members layout when it
 * runs.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class RemoveViewTask implements Runnable {
	final ContactChooseActivity activity;
	private final View view;

	RemoveViewTask(ContactChooseActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		activity.membersLayout.removeView(view);
	}
};
