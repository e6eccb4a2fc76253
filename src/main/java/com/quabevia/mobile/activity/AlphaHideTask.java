/*
 * Runnable that hides ContactFragment's letter hint; AlphaLetterListener posts it 500 ms after the
 * alphabet bar is released.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class AlphaHideTask implements Runnable {
	final AlphaLetterListener listener;

	AlphaHideTask(AlphaLetterListener alphaletterlistener) {
		listener = alphaletterlistener;
	}

	@Override
	public void run() {
		listener.fragment.alphaHint.setVisibility(View.GONE);
	}
}
