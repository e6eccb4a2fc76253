package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetVibrateToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetVibrateToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through OtherPrefs.setDirect34g; nothing else happens on toggle.
		OtherPrefs.setDirect34g(activity, on);		
	}

}
