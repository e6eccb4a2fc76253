/*
 * Forwards each change notification from the contacts provider to
 * ContactManager.onContactsChanged, which merges a burst of them into one background reload.
 */
package com.quabevia.mobile.app;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 系统通讯录的观察者：有变化就让 ContactManager 重新读取。
 */
class ContactObserver extends ContentObserver {
	final ContactManager owner;

	ContactObserver(ContactManager owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		owner.onContactsChanged();
	}
}
