/*
 * Warns on RechargeCardActivity when the user picks a card type whose moneyOptions value is below
 * the activity's money. Position 0 never triggers the alert. For example, money 50 with an option
 * of 30 at position 2 shows rechange_tip3.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.R;

class RechargeCardSpinnerListener implements AdapterView.OnItemSelectedListener {
	final RechargeCardActivity activity;
	
	RechargeCardSpinnerListener(RechargeCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(activity.money - activity.moneyOptions[position] > 0 && position != 0) {
			activity.showAlert(activity.getString(R.string.wxts), activity.getString(R.string.rechange_tip3));
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
