/*
 * Opens ContactDetailActivity for a row of DialFragment's filtered contact list, passing the
 * filter adapter's ContactInfo and the row position as extras through the fragment's animated
 * launcher.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.data.ContactInfo;

class DialContactItemClickListener implements AdapterView.OnItemClickListener {
	final DialFragment dialFragment;

	DialContactItemClickListener(DialFragment dialfragment) {
		dialFragment = dialfragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception while reading the contact or starting the intent is only printed, so the
		// tap does nothing.
		try {
			ContactInfo contact = dialFragment.filterAdapter.getContact(position);
			Intent intent = new Intent(dialFragment.getActivity(), ContactDetailActivity.class);
			intent.putExtra("extra_name_contact_info", contact);
			intent.putExtra("extra_name_contact_index", position);
			dialFragment.startIntentWithAnim(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
