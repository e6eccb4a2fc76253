/*
 * Long-pressing the clear key empties DialFragment's number input; returning true consumes the
 * press so no ordinary click follows.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class DialClearLongClickListener implements View.OnLongClickListener {
	final DialFragment dialFragment;

	DialClearLongClickListener(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}

	@Override
	public boolean onLongClick(View view) {
		dialFragment.numberInput.setText("");

		return true;
	}
}
