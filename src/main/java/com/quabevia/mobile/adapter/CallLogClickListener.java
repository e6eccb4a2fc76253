/*
 * Click listener bound to a CallLogAdapter; onClick chooses its action by the clicked view's id.
 */
package com.quabevia.mobile.adapter;

import android.view.View;

class CallLogClickListener implements View.OnClickListener {
	
	final CallLogAdapter adapter;
	
	CallLogClickListener(CallLogAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			default:
				return;
		}
	}

}
