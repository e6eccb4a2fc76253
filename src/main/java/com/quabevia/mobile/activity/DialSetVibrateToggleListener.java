package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.AppPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetVibrateToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetVibrateToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through AppPrefs.setDirect34g; nothing else happens on toggle.
		AppPrefs.setDirect34g(activity, on);		
	}

}
