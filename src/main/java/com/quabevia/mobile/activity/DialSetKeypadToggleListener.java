package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.AppPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetKeypadToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetKeypadToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through AppPrefs.setAutoRing; nothing else happens on toggle.
		AppPrefs.setAutoRing(activity, on);		
	}

}
