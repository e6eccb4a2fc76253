/*
 * Runnable that calls CallLogManager.onCallLogChanged on a thread started by CallLogObserver.
 */
package com.quabevia.mobile.app;

class CallLogChangeTask implements Runnable {
	final CallLogManager owner;

	CallLogChangeTask(CallLogManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onCallLogChanged();
	}
}
