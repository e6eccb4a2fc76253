/*
 * Shows search results as rows with an avatar, a name and a phone number, highlighting the matched
 * part according to each contact's searchType. setContacts keeps the caller's list and refreshes
 * the view. getView recycles rows through a holder stored in the view tag and binds each row in
 * the same way as the choose adapter's filtering mode.
 */
package com.quabevia.mobile.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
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

import java.util.List;

public class ContactFilterAdapter extends BaseAdapter {
	private class FilterViewHolder {
		RoundedImageView photoView;
		ColorTextView nameView;
		ColorTextView phoneView;
		TextView sortNameView;
	}

	/**
	 * Null until setContacts is called, which getCount treats as empty.
	 */
	private List<ContactInfo> contacts;

	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.ic_direct_photo).showImageOnFail(R.drawable.ic_direct_photo).build();

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public void setContacts(List<ContactInfo> list) {
		contacts = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (contacts == null) ? 0 : contacts.size();
	}

	/**
	 * Throws for positions outside 0 to getCount()-1, or before setContacts.
	 */
	public ContactInfo getContact(int pos) {
		return contacts.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return (position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder vh;
		// Child views are looked up once per inflated row and reused through the tag on later
		// binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_filter, null);
			vh = new FilterViewHolder();
			vh.photoView = (RoundedImageView) convertView.findViewById(R.id.iv_head);
			vh.nameView = (ColorTextView) convertView.findViewById(R.id.tv_filter_name);
			vh.phoneView = (ColorTextView) convertView.findViewById(R.id.tv_filter_phone);
			vh.sortNameView = (TextView) convertView.findViewById(R.id.tv_contact_sortname);
			convertView.setTag(vh);
		} else {
			vh = (FilterViewHolder) convertView.getTag();
		}

		ContactInfo contact = getContact(position);
		// Any exception while binding is printed, and the row is returned partly filled.
		try {
			// The photo URI uses the id parsed as a long. A non-numeric id throws
			// NumberFormatException, which the catch handles.
			if (contact.photoId > 0) {
				// 从Contacts中获取头像
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(contact.id));

				ImageLoader.getInstance().displayImage(contactUri.toString(), vh.photoView, imageOptions);
				vh.sortNameView.setText("");
			} else {
				vh.photoView.setImageResource(ContactManager.getInstance().getAvatarDrawable(position));
				// Shows the last two characters of the name, or the whole name if it is shorter
				// than two.
				vh.sortNameView.setText(contact.displayName.substring(contact.displayName.length() < 2 ? 0 : contact.displayName.length() - 2));
			}
			switch (contact.searchType) {
			case SearchByNull:
				vh.nameView.setText(contact.displayName);
				vh.phoneView.setText(contact.displayPhone);
				break;
			case SearchByName:
				vh.nameView.setHighlightText(contact.displayName, contact.searchKey);
				vh.phoneView.setText(contact.displayPhone);
				break;
			case SearchByPhoneNumber:
				vh.nameView.setText(contact.displayName);
				vh.phoneView.setHighlightText(contact.displayPhone, contact.searchKey);
				break;
			// Unknown search types set no text, so a recycled row keeps its old name and phone.
			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
