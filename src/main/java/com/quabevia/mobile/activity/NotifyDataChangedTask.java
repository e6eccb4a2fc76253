/*
 * Runnable that tells the contact adapter its data changed so the list redraws.
 */
package com.quabevia.mobile.activity;

class NotifyDataChangedTask implements Runnable {
	final ContactChooseActivity activity;

	NotifyDataChangedTask(ContactChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.contactAdapter.notifyDataSetChanged();
	}
};
