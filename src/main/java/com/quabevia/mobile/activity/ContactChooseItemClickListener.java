/*
 * Handles a tap in a dialog that lists one contact's phone numbers in ContactChooseActivity,
 * toggling the tapped number as a member. The last entry of phones is never toggled. An accepted
 * toggle passes a copy of the contact carrying the tapped number, with the new selected state, to
 * ContactChooseActivity.access$5000, and the dialog is then dismissed.
 */
package com.quabevia.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.quabevia.mobile.view.CustomDialog;

import java.util.List;

class ContactChooseItemClickListener implements AdapterView.OnItemClickListener {
	final ContactChooseActivity contactChooseActivity;

	private final List phones;

	private final ContactInfo contactInfo;

	private final CustomDialog dialog;

	ContactChooseItemClickListener(ContactChooseActivity contactchooseactivity,
			List list, ContactInfo contactinfo, CustomDialog customdialog) {
		contactChooseActivity = contactchooseactivity;
		phones = list;
		contactInfo = contactinfo;
		dialog = customdialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long itemId) {
		if (position != phones.size() - 1) {
			// The row's tag holds its current Boolean state; selected is the state this tap
			// switches to.
			boolean selected = !(Boolean) v.getTag();

			// Adding is refused once selectedMembers holds 8 entries, and this return skips
			// dismissing the dialog.
			if (selected
					&& (contactChooseActivity.selectedMembers.size() >= 8)) {
				contactChooseActivity.showToastRes(R.string.tip_confence_limit);
				return;
			}

			String phone = (String) phones.get(position);

			// Checked in order: deselecting a number in selectedPhones, selecting the user's own
			// phone, an invalid number, or a number already in selectedMembers each only show a
			// toast.
			if (!selected && contactChooseActivity.selectedPhones.contains(phone)) {
				contactChooseActivity.showToastRes(R.string.tip_confence_meeting);
			} else if (selected
					&& UserPrefs.getPhone(contactChooseActivity).equals(phone)) {
				contactChooseActivity.showToastRes(R.string.tip_selfphone);
			} else if (selected && !PhoneNumberUtil.isValidPhoneNumber(phone)) {
				contactChooseActivity.showToastRes(R.string.tip_errorconfrencephone);
			} else if (selected
					&& contactChooseActivity.selectedMembers.containsKey(phone)) {
				contactChooseActivity.showToastRes(R.string.tip_confence_repeat);
			} else {
				ContactInfo member = new ContactInfo();
				member.id = contactInfo.id;
				member.displayName = contactInfo.displayName;
				member.displayPhone = phone;
				member.photoId = contactInfo.photoId;
				ContactChooseActivity.access$5000(contactChooseActivity, member, selected);
			}
		}

		dialog.dismiss();
	}
}
