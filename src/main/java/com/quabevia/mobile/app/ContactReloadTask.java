/*
 * Runnable for the thread started by onContactsChanged; it only calls reloadAndPublish on the
 * manager.
 */
package com.quabevia.mobile.app;

/**
 * 在后台重新读取联系人，读完发布 ContactEvent。
 */
class ContactReloadTask implements Runnable {
	final ContactManager owner;

	ContactReloadTask(ContactManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.reloadAndPublish();
	}
}
