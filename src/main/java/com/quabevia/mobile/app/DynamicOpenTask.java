package com.quabevia.mobile.app;

import android.view.View;

/**
 * Posted to the view's UI thread by DynamicDownloadTask so that the activity is started from that
 * thread.
 */
class DynamicOpenTask implements Runnable {
	final View view;
	final String name;

	DynamicOpenTask(View view, String name) {
		this.view = view;
		this.name = name;
	}

	@Override
	public void run() {
		DynamicManager.open(view, name);
	}
}
