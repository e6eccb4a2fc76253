package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.AppPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetRingToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetRingToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through AppPrefs.setWifiToggleStates; nothing else happens on
		// toggle.
		AppPrefs.setWifiToggleStates(activity, on);		
	}

}
