package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetRingToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetRingToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through OtherPrefs.setWifiToggleStates; nothing else happens on
		// toggle.
		OtherPrefs.setWifiToggleStates(activity, on);		
	}

}
