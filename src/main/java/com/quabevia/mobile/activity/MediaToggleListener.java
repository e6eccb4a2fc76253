/*
 * Saves the media toggle's new state to OtherPrefs on each switch, without the analytics event
 * DialSettingClickListener sends.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.togglebutton.ToggleButton;

class MediaToggleListener implements ToggleButton.ToggleListener {
	final DialSetActivity activity;

	MediaToggleListener(DialSetActivity dialsetactivity) {
		activity = dialsetactivity;
	}

	@Override
	public void onToggle(boolean on) {
		OtherPrefs.setMedia(activity, on);
	}
}
