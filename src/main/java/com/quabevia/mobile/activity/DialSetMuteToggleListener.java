package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetMuteToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetMuteToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through OtherPrefs.setBlackScreen; nothing else happens on toggle.
		OtherPrefs.setBlackScreen(activity, on);		
	}

}
