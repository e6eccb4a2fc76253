/*
 * Handler bound to PasswordFindActivity whose handleMessage only defers to the base Handler, so it
 * adds no message handling of its own.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;

class PasswordFindHandler extends Handler {
	final PasswordFindActivity activity;
	PasswordFindHandler(PasswordFindActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
