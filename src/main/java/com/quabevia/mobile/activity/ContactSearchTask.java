/*
 * Runnable that replaces ContactFragment's contactList with ContactManager's results for the
 * query, hands them to the adapter and scrolls back to the first row.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.ContactManager;

class ContactSearchTask implements Runnable {

	final ContactFragment fragment;

	private final String query;

	ContactSearchTask(ContactFragment contactfragment, String s) {
		fragment = contactfragment;
		query = s;
	}

	@Override
	public void run() {
		fragment.contactList = ContactManager.getInstance().searchContacts(query);
		fragment.contactAdapter.setContacts(fragment.contactList);
		fragment.listView.setSelection(0);

	}
}
