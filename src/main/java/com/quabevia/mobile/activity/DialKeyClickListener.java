/*
 * Appends a dial key's value to DialFragment's number: the key's tag is parsed as an index into
 * DIAL_KEY_VALUES, spaces are stripped from the current text, and the joined number is reformatted
 * back into the input.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.util.KeyVoiceUtil;
import com.quabevia.mobile.util.PhoneNumberUtil;

class DialKeyClickListener implements View.OnClickListener {
	final DialFragment dialFragment;

	DialKeyClickListener(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}

	@Override
	public void onClick(View view) {
		int index = Integer.parseInt(view.getTag().toString());

		String inputNumber = dialFragment.numberInput.getText().toString().replaceAll(" ", "");
		int key = DialFragment.DIAL_KEY_VALUES[index];

		inputNumber += key;

		dialFragment.numberInput.setText(PhoneNumberUtil.formatPhoneNumber(inputNumber));

		// A key tone plays only when OtherPrefs has tones enabled.
		if (OtherPrefs.isToneOpen(dialFragment.getActivity())) {
			KeyVoiceUtil.getInstance().playKey(key);
		}
	}
}
