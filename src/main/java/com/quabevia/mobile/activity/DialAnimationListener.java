/*
 * Listens to DialFragment's dialpad animation, with show telling showing from hiding. When hiding,
 * the dialpad is set to GONE only at the animation's end, so it stays drawn while it animates out.
 */
package com.quabevia.mobile.activity;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

class DialAnimationListener implements Animation.AnimationListener {
	final DialFragment dialFragment;

	private final boolean show;

	DialAnimationListener(DialFragment dialfragment, boolean flag) {
		dialFragment = dialfragment;
		show = flag;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!show) {
			dialFragment.dialpad.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// When showing, it reselects the call-log tab, hides the meeting-record views, makes the
		// dialpad visible and reopens the dial popup if digits are already typed, all before the
		// animation plays.
		if (show) {
			if (dialFragment.numberInput.length() > 0) {
				dialFragment.dialPopup.showAtLocation(new View(
						dialFragment.getActivity()),
						Gravity.BOTTOM, 0, 0);
				dialFragment.dialPopup.update();
			}

			dialFragment.callLogTab.setSelected(true);
			dialFragment.meetTab.setSelected(false);

			dialFragment.callLogList.setVisibility(View.VISIBLE);
			dialFragment.meetRecordList.setVisibility(View.GONE);
			dialFragment.noMeetRecordView.setVisibility(View.GONE);
			dialFragment.dialpad.setVisibility(View.VISIBLE);
		}
	}
}
