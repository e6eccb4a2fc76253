/*
 * Saves the display toggle's new state to OtherPrefs on each switch, without the analytics event
 * DialSettingClickListener sends.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class DisplayToggleListener implements ToggleButton.ToggleListener {
	final DialSetActivity activity;

	DisplayToggleListener(DialSetActivity dialsetactivity) {
		activity = dialsetactivity;
	}

	@Override
	public void onToggle(boolean on) {
		OtherPrefs.setDisplay(activity, on);
	}
}
