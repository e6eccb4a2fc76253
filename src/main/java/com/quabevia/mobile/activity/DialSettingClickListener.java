/*
 * Click handler for the setting rows of DialSetActivity. Each known row flips its stored
 * OtherPrefs flag, shows the new value on the matching toggle, saves it and reports it to
 * AnalyticsEvents under a short event name. The clicked view's selected state is flipped first on
 * every click, including ids the switch does not handle.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;

class DialSettingClickListener implements View.OnClickListener {
	final DialSetActivity activity;

	DialSettingClickListener(DialSetActivity dialsetactivity) {
		activity = dialsetactivity;
	}

	@Override
	public void onClick(View view) {
		view.setSelected(!view.isSelected());

		boolean on;
		switch (view.getId()) {
		case R.id.rlyt_wifi:
			// on is the inverse of the saved preference, not of the view's state; saved false
			// gives on = true, which both the toggle and the preference then take.
			on = !OtherPrefs.getWifiToggleStates(activity);
			activity.setToggleState(on, activity.wifiToggle);
			OtherPrefs.setWifiToggleStates(activity, on);

			AnalyticsEvents.onEventWithValue("wifi_toggle", on);

			break;
		case R.id.rlyt_media:
			on = !OtherPrefs.isMedia(activity);
			activity.setToggleState(on, activity.mediaToggle);
			OtherPrefs.setMedia(activity, on);

			AnalyticsEvents.onEventWithValue("waitring", on);
			break;

		case R.id.rlyt_display:
			on = !OtherPrefs.isDisplay(activity);
			activity.setToggleState(on, activity.displayToggle);
			OtherPrefs.setDisplay(activity, on);

			AnalyticsEvents.onEventWithValue("display", on);
			break;

		case R.id.rlyt_3g:
			on = !OtherPrefs.isDirect34g(activity);
			activity.setToggleState(on, activity.threeGToggle);
			OtherPrefs.setDirect34g(activity, on);

			AnalyticsEvents.onEventWithValue("3g_4g", on);
			break;

		case R.id.rlyt_autoring:
			on = !OtherPrefs.isAutoRing(activity);
			activity.setToggleState(on, activity.autoRingToggle);
			OtherPrefs.setAutoRing(activity, on);

			AnalyticsEvents.onEventWithValue("autoasw", on);
			break;

		case R.id.rlyt_blackscreen:
			on = !OtherPrefs.isBlackScreen(activity);
			activity.setToggleState(on, activity.blackScreenToggle);
			OtherPrefs.setBlackScreen(activity, on);

			AnalyticsEvents.onEventWithValue("blscreen", on);
			break;
		}
	}
}
