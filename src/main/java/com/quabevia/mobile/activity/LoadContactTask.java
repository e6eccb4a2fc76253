/*
 * Runnable that replaces the activity's contact list with the search results for the given name
 * and hands that same list to the adapter.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.ContactManager;

class LoadContactTask implements Runnable {
	final ContactChooseActivity activity;
	private final String name;

	LoadContactTask(ContactChooseActivity activity, String name) {
		this.activity = activity;
		this.name = name;
	}

	@Override
	public void run() {
		activity.contactList = ContactManager.getInstance().searchContacts(name);
		activity.contactAdapter.setContacts(activity.contactList);
	}
}
