/*
 * After every global layout pass, re-sends the current scroll offset to onScrollChanged, so
 * scroll-based state follows layout changes that involve no scrolling.
 */
package com.quabevia.mobile.activity;

import android.view.ViewTreeObserver;

class LayoutScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CalllogDetailActivity activity;

	LayoutScrollListener(CalllogDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.onScrollChanged(activity.scrollView.getScrollY());
	}
};
