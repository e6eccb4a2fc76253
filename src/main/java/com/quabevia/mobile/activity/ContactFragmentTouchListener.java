/*
 * Touch handler for ContactFragment's list and search field: touching the list closes the keyboard
 * and unfocuses search, and touching the field unfocuses it and opens the keyboard. These return
 * false so the view still handles the touch, while any other view's touch is consumed.
 */
package com.quabevia.mobile.activity;

import android.view.MotionEvent;
import android.view.View;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.R;

class ContactFragmentTouchListener implements View.OnTouchListener {
	final ContactFragment fragment;

	ContactFragmentTouchListener(ContactFragment contactfragment) {
		fragment = contactfragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.lv_contact) {
			AndroidUtil.closeKeyBoard(fragment.getActivity());
			fragment.searchInput.clearFocus();
		} else if (view.getId() == R.id.et_search) {
			fragment.searchInput.clearFocus();
			AndroidUtil.openKeyBoard(fragment.getActivity());
		} else {
			return true;
		}
		return false;
	}

}
