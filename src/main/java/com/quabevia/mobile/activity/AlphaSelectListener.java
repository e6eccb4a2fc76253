/*
 * Reacts to letter-index touches by jumping the contact list to the first row for that letter and
 * showing the letter in a hint view, then hides the hint half a second after the press ends.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.view.AlphaView;

class AlphaSelectListener implements AlphaView.LetterListener {
	final ContactChooseActivity activity;

	AlphaSelectListener(ContactChooseActivity activity) {
		this.activity = activity;
	}

	/**
	 * A letter with no match (getLetterPosition returns -10) leaves the hint and list position
	 * unchanged.
	 */
	@Override
	public void onLetter(char c) {
		AndroidUtil.closeKeyBoard(activity);
		// With no adapter yet, a touched letter only closes the keyboard.
		if (activity.contactAdapter != null) {
			String keyword = "" + c;
			int pos = activity.contactAdapter.getLetterPosition(keyword);
			if (pos != -10) {
				activity.alphaHint.setText(keyword);
				activity.alphaHint.setVisibility(View.VISIBLE);
				activity.listView.setSelection(pos);
			}
		}
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onPressState(boolean pressed) {
		if (!pressed) {
			// The hide is posted on the hint view itself, so it runs on that view's UI thread.
			activity.alphaHint.postDelayed(new ClearSearchHintTask(this), 500);
		}
	}

}
