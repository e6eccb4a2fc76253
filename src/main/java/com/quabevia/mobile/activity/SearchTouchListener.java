/*
 * Touching the contact list closes the keyboard and drops search focus, while touching the search
 * field clears focus and opens the keyboard.
 */
package com.quabevia.mobile.activity;

import android.view.MotionEvent;
import android.view.View;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.R;

class SearchTouchListener implements View.OnTouchListener {
	final ContactChooseActivity activity;

	SearchTouchListener(ContactChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.lv_contact) {
			AndroidUtil.closeKeyBoard(activity);
			activity.searchInput.clearFocus();
			// Returning false lets the view's normal touch handling continue.
			return false;

		} else if (v.getId() == R.id.et_search) {
			// touching the search input opens the key board
			activity.searchInput.clearFocus();
			AndroidUtil.openKeyBoard(activity);
			return false;
		}
		// Touches on any other view are consumed.
		return true;
	}
}
