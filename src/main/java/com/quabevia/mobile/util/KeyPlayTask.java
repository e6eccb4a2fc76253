/*
 * Plays each loaded key sound in order, 300 ms apart, and stops early if loading becomes true or
 * an interrupt ends the sleep; it then sends message 2 to the callback.
 */
package com.quabevia.mobile.util;

import android.os.Handler;

class KeyPlayTask implements Runnable {
	final KeyVoiceUtil owner;
	private final Handler callback;

	KeyPlayTask(KeyVoiceUtil keyVoiceUtil, Handler callback) {
		owner = keyVoiceUtil;
		this.callback = callback;
	}

	public void run() {
		try {
			int key = 0;
			while (!owner.loading && key < owner.soundIds.size()) {
				owner.playKey(key);
				key++;
				Thread.sleep(300);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (callback != null)
			callback.sendEmptyMessage(2);
	}
}
