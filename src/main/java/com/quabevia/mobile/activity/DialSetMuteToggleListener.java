package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.AppPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DialSetMuteToggleListener implements ToggleButton.ToggleListener {

	final DialSetActivity activity;

	DialSetMuteToggleListener(DialSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onToggle(boolean on) {
		// Stores the toggle state through AppPrefs.setBlackScreen; nothing else happens on toggle.
		AppPrefs.setBlackScreen(activity, on);		
	}

}
