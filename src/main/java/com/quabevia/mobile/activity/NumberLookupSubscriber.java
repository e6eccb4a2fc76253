/*
 * Subscriber that DialNumberWatcher registers with LocatHelper after a single-space area result.
 * On an event it writes the TextData text to the area label while more than one character is
 * typed, shows it only if longer than 3 characters with no matched contacts, then always
 * unsubscribes itself.
 */
package com.quabevia.mobile.activity;

import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.app.LocatHelper;
import com.quabevia.mobile.data.TextData;

class NumberLookupSubscriber implements Subscriber {
	final DialNumberWatcher watcher;

	NumberLookupSubscriber(DialNumberWatcher dialnumberwatcher) {
		watcher = dialnumberwatcher;
	}

	@Override
	public void onEvent(Object event) {
		onNumberFound((TextData) event);
	}

	public void onNumberFound(TextData textData) {
		if (watcher.dialFragment.numberInput.length() > 1) {
			watcher.dialFragment.areaText.setText(textData.text);

			if (watcher.dialFragment.areaText.length() > 3
					&& (watcher.dialFragment.matchedContacts == null || watcher.dialFragment.matchedContacts
							.size() == 0)) {
				watcher.dialFragment.areaText.setVisibility(android.view.View.VISIBLE);
			}
		}

		LocatHelper.getInstance().unsubscribe2(this);
	}
}
