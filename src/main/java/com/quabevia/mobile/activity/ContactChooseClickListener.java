/*
 * Click handler bound to one ContactInfo in ContactChooseActivity: if the contact's displayPhone
 * is already in selectedPhones it shows the tip_confence_meeting toast, otherwise it passes the
 * contact with false to ContactChooseActivity.access$5000.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.R;
import com.quabevia.mobile.data.ContactInfo;

class ContactChooseClickListener implements View.OnClickListener {
	final ContactChooseActivity contactChooseActivity;

	private final ContactInfo contactInfo;

	ContactChooseClickListener(ContactChooseActivity contactchooseactivity,
			ContactInfo contactinfo) {
		contactChooseActivity = contactchooseactivity;
		contactInfo = contactinfo;
	}

	@Override
	public void onClick(View v) {
		if (contactChooseActivity.selectedPhones.contains(contactInfo.displayPhone))
			contactChooseActivity.showToastRes(R.string.tip_confence_meeting);
		else
			ContactChooseActivity.access$5000(contactChooseActivity, contactInfo, false);
	}
}
