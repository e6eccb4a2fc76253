/*
 * Opens ContactDetailActivity for a tapped row of ContactFragment's list, passing the adapter's
 * ContactInfo and the row position as extras through the fragment's animated launcher.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quabevia.mobile.data.ContactInfo;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactFragment fragment;

	ContactItemClickListener(ContactFragment contactfragment) {
		fragment = contactfragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception while reading the contact or starting the intent is only printed, so the
		// tap does nothing.
		try {
			ContactInfo contact = fragment.contactAdapter.getContact(position);
			Intent intent = new Intent(fragment.getActivity(), ContactDetailActivity.class);
			intent.putExtra("extra_name_contact_info", contact);
			intent.putExtra("extra_name_contact_index", position);
			fragment.startIntentWithAnim(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
