/*
 * Runnable posted by DialNumberWatcher for a non-empty number: it stores ContactManager's matches
 * in DialFragment, hides the area text if any match or else asks the watcher for a location
 * lookup, then shows the filter list instead of the call log, scrolled to the top.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.app.ContactManager;

class NumberSearchTask implements Runnable {
	final DialNumberWatcher watcher;

	private final String query;

	NumberSearchTask(DialNumberWatcher dialnumberwatcher, String s) {
		watcher = dialnumberwatcher;
		query = s;
	}

	@Override
	public void run() {
		watcher.dialFragment.matchedContacts = ContactManager
				.getInstance().searchContactsFull(query);

		if (watcher.dialFragment.matchedContacts.size() > 0) {
			watcher.dialFragment.areaText.setVisibility(View.GONE);
		} else {
			watcher.lookupNumberLocation(query);
		}

		watcher.dialFragment.filterAdapter
				.setContacts(watcher.dialFragment.matchedContacts);
		watcher.dialFragment.callLogList.setVisibility(View.GONE);
		watcher.dialFragment.filterList.setVisibility(View.VISIBLE);
		watcher.dialFragment.filterList.setSelection(0);
	}
}
