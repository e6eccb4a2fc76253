/*
 * Any touch on the watched view hides DialFragment's dial popup while dialpadBg is visible;
 * returning false lets the view still handle the touch.
 */
package com.quabevia.mobile.activity;

import android.view.MotionEvent;
import android.view.View;

class DialPadTouchListener implements View.OnTouchListener {
	final DialFragment dialFragment;

	DialPadTouchListener(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (dialFragment.dialpadBg.getVisibility() == View.VISIBLE) {
			dialFragment.hideDialPopup();
		}

		return false;
	}

}
