/*
 * Handles a click on one phone row by passing that row's number to the owning adapter's callback.
 * The callback is read at click time, so one set later still applies, and a null callback makes
 * the click do nothing.
 */
package com.quabevia.mobile.adapter;

import android.view.View;
import android.view.View.OnClickListener;

class PhoneItemClickListener implements OnClickListener {

	private final String phone;

	PhoneItemClickListener(PhoneNumberAdapter phoneNumberAdapter, String phoneNumber) {
		this.outer = phoneNumberAdapter;
		this.phone = phoneNumber;
	}

	@Override
	public void onClick(View v) {
		if (outer.callback != null) {
			outer.callback.onItemClick(phone);
		}
	}

	final PhoneNumberAdapter outer;

}
