/*
 * Runnable that hides the activity's letter hint with GONE, so it takes no layout space.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class ClearSearchHintTask implements Runnable {
	final AlphaSelectListener listener;

	ClearSearchHintTask(AlphaSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.alphaHint.setVisibility(View.GONE);
	}
}
