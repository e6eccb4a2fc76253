/*
 * Runs SipManager.startStack on whichever thread executes this task.
 */
package com.quabevia.mobile.app;

class SipStartTask implements Runnable {	
	@Override
	public void run() {
		SipManager.startStack();
	}
}
