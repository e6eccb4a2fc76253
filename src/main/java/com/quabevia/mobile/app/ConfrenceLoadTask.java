/*
 * Runnable that performs ConfrenceLogManager.load on the thread started by loadRecords.
 */
package com.quabevia.mobile.app;

class ConfrenceLoadTask implements Runnable {
	final ConfrenceLogManager owner;

	ConfrenceLoadTask(ConfrenceLogManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.load();
	}
}
