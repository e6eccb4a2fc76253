/*
 * One click listener shared by RechargeCardActivity's card-number and password clear buttons. It
 * compares the clicked view by reference with each button and empties the matching input field.
 */
package com.quabevia.mobile.activity;

import android.view.View;

class RechargeCardClearListener implements View.OnClickListener {
	final RechargeCardActivity activity;
	
	RechargeCardClearListener(RechargeCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Any view other than these two buttons is ignored.
		if(v == activity.cardNumClear) {
			activity.cardNumEdit.setText("");
		} else if(v == activity.pwdClear) {
			activity.pwdEdit.setText("");
		}
	}
}
