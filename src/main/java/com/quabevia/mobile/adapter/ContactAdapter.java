/*
 * Adapter for the contact list that groups contacts into letter sections and switches to a flat,
 * highlighted result list while searching. setContacts turns the sorted input into IndexedContact
 * entries, marking the first contact of each letter as a header and recording that index for
 * letter lookup. getView shows section letters only outside search. It loads a photo through
 * ImageLoader when the contact has one, and otherwise draws a position-based avatar with the last
 * two characters of the name.
 */
package com.quabevia.mobile.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.view.ColorTextView;
import com.quabevia.mobile.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private ArrayList<IndexedContact> indexedContacts;
	private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
	private boolean isSearching;

	/**
	 * Photos are cached on disk and in memory, and the default photo drawable appears for an empty
	 * URI or a failed load.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.ic_direct_photo)
			.showImageOnFail(R.drawable.ic_direct_photo).build();

	/**
	 * Expects contacts already grouped by alpha. For alphas A, A, B the entries are header, item,
	 * header, and the map holds A→0 and B→2; a letter that reappears in a later run gets a new
	 * header and its position is overwritten.
	 */
	public void setContacts(List<ContactInfo> contacts) {
		this.indexedContacts = new ArrayList<IndexedContact>();
		this.letterPositions.clear();
		// Starting from a space makes the first contact a header unless its own alpha is a space.
		char curAlpha = ' ';
		for (int i = 0, n = contacts.size(); i < n; i++) {
			ContactInfo con = contacts.get(i);
			IndexedContact indexedCon = null;
			if (con.alpha != curAlpha) {
				this.letterPositions.put(String.valueOf(con.alpha), i);
				curAlpha = con.alpha;
				indexedCon = new IndexedContact(con, IndexedContact.TYPE_HEADER);
			} else {
				indexedCon = new IndexedContact(con, IndexedContact.TYPE_ITEM);
			}

			this.indexedContacts.add(indexedCon);
		}

		notifyDataSetChanged();
	}

	/**
	 * Only sets the flag; rows reflect it the next time getView binds them, for example after
	 * setContacts.
	 */
	public void setSearchKeyword(String keyword) {
		this.isSearching = !TextUtils.isEmpty(keyword);
	}

	public int getLetterPosition(String letter) {
		if (this.letterPositions != null
				&& this.letterPositions.containsKey(letter)) {
			return this.letterPositions.get(letter);
		}
		// -10 means the letter has no section.
		return -10;
	}

	@Override
	public int getCount() {
		return this.indexedContacts == null ? 0 : this.indexedContacts.size();
	}

	public ContactInfo getContact(int position) {
		return this.indexedContacts.get(position).contact;
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			convertView = inflater.inflate(R.layout.item_list_contact, null);

			holder = new ViewHolder();
			holder.letterText = (TextView) convertView
					.findViewById(R.id.tv_letter);
			holder.letterLine = convertView.findViewById(R.id.line_letter);

			holder.divider = convertView.findViewById(R.id.line_list);

			holder.photoView = (RoundedImageView) convertView
					.findViewById(R.id.iv_contact_photo);

			holder.nameText = (ColorTextView) convertView
					.findViewById(R.id.tv_contact_name);

			holder.phoneText = (ColorTextView) convertView
					.findViewById(R.id.tv_contact_phone);
			holder.sortNameText = (TextView) convertView
					.findViewById(R.id.tv_contact_sortname);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IndexedContact indexedContact = this.indexedContacts.get(position);
		ContactInfo contactInfo = indexedContact.contact;

		// While browsing, a header row shows its letter and hides the divider; all other rows hide
		// the letter and show a divider, except at position 0.
		if (!isSearching
				&& (indexedContact.type != IndexedContact.TYPE_ITEM)) {
			holder.letterLine.setVisibility(View.VISIBLE);
			holder.letterText.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);

			holder.letterText.setText(String.valueOf(contactInfo.alpha));
		} else {
			holder.letterLine.setVisibility(View.GONE);
			holder.letterText.setVisibility(View.GONE);
			if (position == 0) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}

		try {
			// The photo URI is the contact URI with the id parsed as a long, so a non-numeric id
			// throws and is caught below.
			if (contactInfo.photoId > 0) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(contactInfo.id));

				ImageLoader.getInstance().displayImage(uri.toString(),
						holder.photoView, this.imageOptions);
				holder.sortNameText.setText("");
			} else {
				holder.photoView.setImageResource(ContactManager.getInstance().getAvatarDrawable(position));
				// Names of one character are shown whole; "Alex" yields "ex".
				holder.sortNameText
				.setText(contactInfo.displayName.substring(contactInfo.displayName
						.length() < 2 ? 0 : contactInfo.displayName
						.length() - 2));
			} 

			// During search the highlighted field follows searchType: name matches highlight the
			// name, phone matches highlight the phone, and SearchByNull highlights neither.
			if (isSearching) {
				switch (contactInfo.searchType) {
				case SearchByNull:

					holder.nameText.setText(contactInfo.displayName);
					holder.phoneText.setText(contactInfo.displayPhone);

					break;

				case SearchByName:

					holder.nameText.setHighlightText(contactInfo.displayName,
							contactInfo.searchKey);
					holder.phoneText.setText(contactInfo.displayPhone);

					break;

				case SearchByPhoneNumber:

					holder.nameText.setText(contactInfo.displayName);
					holder.phoneText.setHighlightText(contactInfo.displayPhone,
							contactInfo.searchKey);

					break;

				}

				holder.phoneText.setVisibility(View.VISIBLE);
			} else {
				holder.nameText.setText(contactInfo.displayName);
				holder.phoneText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private static class ViewHolder {
		RoundedImageView photoView;
		ColorTextView nameText;
		ColorTextView phoneText;
		TextView sortNameText;

		TextView letterText;
		View letterLine;
		View divider;
	}

	private static class IndexedContact {
		static final int TYPE_HEADER = 1;
		static final int TYPE_ITEM = 2;

		ContactInfo contact;
		int type;

		IndexedContact(ContactInfo contact, int type) {
			this.contact = contact;
			this.type = type;
		}
	}
}
