/*
 * Observer registered by CallLogManager; its callbacks arrive on the main looper, and each change
 * starts a new thread that runs CallLogChangeTask.
 */
package com.quabevia.mobile.app;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 系统通话记录的观察者：在后台交给 CallLogManager 处理变化。
 */
class CallLogObserver extends ContentObserver {
	final CallLogManager owner;

	CallLogObserver(CallLogManager owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		new Thread(new CallLogChangeTask(owner)).start();
	}
}
