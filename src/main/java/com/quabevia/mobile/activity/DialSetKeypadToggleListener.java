package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetKeypadToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetKeypadToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through OtherPrefs.setAutoRing; nothing else happens on toggle.
		OtherPrefs.setAutoRing(activity, on);		
	}

}
