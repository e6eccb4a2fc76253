/*
 * Reacts to each change of DialFragment's number input. An empty space-free number restores the
 * call-log list, and any other posts a NumberSearchTask, which calls lookupNumberLocation when no
 * contact matches. The watcher also switches between the meeting-call view and the dial popup.
 */
package com.quabevia.mobile.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.quabevia.mobile.app.LocatHelper;

class DialNumberWatcher implements TextWatcher {
	final DialFragment dialFragment;

	DialNumberWatcher(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String inputNumber = dialFragment.numberInput.getText().toString()
				.replaceAll(" ", "");

		updateSearch(inputNumber);

		// Keeps the cursor at the end after every edit, including reformatting by
		// DialKeyClickListener.
		dialFragment.numberInput.setSelection(dialFragment.numberInput.length());

		try {
			// count is how many characters this edit inserted, so any edit that only removes text
			// shows the meeting-call view and closes the popup.
			if (count == 0) {
				dialFragment.meetCallView.setVisibility(View.VISIBLE);
				dialFragment.dialPopup.dismiss();

				dialFragment.areaText.setText("");
				dialFragment.areaText.setVisibility(View.GONE);
			} else {
				dialFragment.meetCallView.setVisibility(View.GONE);

				if (!dialFragment.dialPopup.isShowing()) {
					dialFragment.dialPopup.showAtLocation(dialFragment.dialpad, Gravity.BOTTOM, 0, 0);
					dialFragment.dialPopup.update();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateSearch(String number) {
		if (number.length() == 0) {
			dialFragment.callLogList.setVisibility(View.VISIBLE);
			dialFragment.filterList.setVisibility(View.GONE);
		} else {
			dialFragment.filterList.post(new NumberSearchTask(this, number));
		}
	}

	/** 查询输入号码的运营商所在地 **/
	final void lookupNumberLocation(String number) {
		int length = number.length();
		String location = "";

		// Looks up numbers starting with 1 of 7 to 11 digits, or starting with 0 of 3 to 12
		// digits; 0123 qualifies, 12345 does not.
		if (((number.startsWith("1") && number.length() >= 7) && (length <= 11))
				|| (number.startsWith("0") && length > 2 && length < 13)) {
			location = LocatHelper.getInstance().getAreaName(number);
			// A single-space result subscribes a NumberLookupSubscriber, which updates the area
			// text on its event.
			if (" ".equals(location)) {
				LocatHelper.getInstance().subscribe(new NumberLookupSubscriber(this));
			}
		}

		// Results of 3 or fewer characters, that single space included, stay hidden, as does any
		// result once contacts matched.
		if (TextUtils.isEmpty(location) || location.length() <= 3
				|| (dialFragment.matchedContacts != null && dialFragment.matchedContacts.size() != 0)) {
			dialFragment.areaText.setVisibility(View.GONE);
		} else {
			dialFragment.areaText.setVisibility(View.VISIBLE);
			dialFragment.areaText.setText(location);
		}
	}
}
