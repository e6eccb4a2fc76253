/*
 * Drives ContactFragment from alphabet-bar events: a touched letter closes the keyboard, shows
 * that letter in the hint view and jumps the contact list to the adapter's position for it, while
 * releasing the bar schedules AlphaHideTask to hide the hint.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.view.AlphaView;

class AlphaLetterListener implements AlphaView.LetterListener {
	final ContactFragment fragment;

	AlphaLetterListener(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLetter(char character) {
		AndroidUtil.closeKeyBoard(fragment.getActivity());
		// Before the adapter exists, a touch only closes the keyboard.
		if (fragment.contactAdapter != null) {
			String letter = "" + character;
			int position = fragment.contactAdapter.getLetterPosition(letter);

			// -10 means no contact starts with this letter
			if (position != -10) {
				fragment.alphaHint.setText(letter);
				fragment.alphaHint.setVisibility(View.VISIBLE);

				fragment.listView.setSelection(position);
			}
		}

	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onPressState(boolean isPressed) {
		if (!isPressed) {
			fragment.alphaHint.postDelayed(new AlphaHideTask(this), 500);
		}
	}

}
