/*
 * Runnable that tells ContactFragment's contact adapter its data changed, so the list redraws.
 */
package com.quabevia.mobile.activity;

class ContactListRefreshTask implements Runnable {

	final ContactFragment fragment;

	ContactListRefreshTask(ContactFragment contactfragment) {
		fragment = contactfragment;
	}

	@Override
	public void run() {
		fragment.contactAdapter.notifyDataSetChanged();
	}
}
