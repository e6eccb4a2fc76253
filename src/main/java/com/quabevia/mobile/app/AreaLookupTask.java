package com.quabevia.mobile.app;

import android.text.TextUtils;

import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.mobile.data.TextData;

class AreaLookupTask implements Runnable {
	final LocatHelper owner;
	private final String phone;

	AreaLookupTask(LocatHelper owner, String phone) {
		this.owner = owner;
		this.phone = phone;
	}

	@Override
	public void run() {
		// Stores the result under the prefix, so the next getAreaName call is answered from the
		// cache; under the helper's own lock, which getAreaName holds while it reads the cache.
		synchronized (owner) {
			String city = owner.lookupArea(phone);
			if (!TextUtils.isEmpty(city)) {
				owner.areaCache.put(phone, city);
				// The result goes to subscribers registered through LocatHelper.subscribe. An
				// empty result publishes nothing.
				TextData event = new TextData();
				event.text = city;
				NotificationCenter.defaultCenter().publish(event);
			}
		}
	}
}
