/*
 * Turns a tap anywhere on a contact row into a click on that row's selection view, so both share
 * one handler.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.R;

class ContactItemClickListener2 implements AdapterView.OnItemClickListener {
	final ContactChooseActivity activity;

	ContactItemClickListener2(ContactChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// process select event
		View selectView = view.findViewById(R.id.iv_select);
		// Each row layout must contain R.id.iv_select, or findViewById returns null here.
		selectView.performClick();
	}
};
