/*
 * Feeds a list of contacts that the user can tick for selection. setContacts walks the incoming
 * list in order, marks the first contact of each run with the same alpha letter as a header row,
 * and records that index so getLetterPosition can map a letter to a scroll position. getView draws
 * a letter bar on header rows unless setFilterText has turned on filtering; in that mode every row
 * shows its phone line with the search key highlighted. Chosen contacts are kept in selectedIds by
 * id, and each row's select icon shows whether its contact is chosen.
 */
package com.quabevia.mobile.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ContactChooseAdapter extends BaseAdapter {

	/**
	 * One entry per contact, in the order given to setContacts. It stays null until the first
	 * setContacts call, and getCount treats that as an empty list.
	 */
	private ArrayList<ContactItem> items;

	/**
	 * Set only by setFilterText and read only in getView. setFilterText does not notify the list,
	 * so the caller must refresh it before the change shows.
	 */
	private boolean filtering;
	private OnClickListener itemClickListener;
	/**
	 * Maps a letter to the index of its first contact; entries are cleared whenever a new list is
	 * set.
	 */
	private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
	// 保存已经选择的联系人Id
	private HashMap<String, Boolean> selectedIds = new HashMap<String, Boolean>();;

	/**
	 * Photos are cached on disk and in memory. The default photo drawable is shown when the URI is
	 * empty or the load fails.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.ic_direct_photo).showImageOnFail(R.drawable.ic_direct_photo).build();

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public void setItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Removing an id that is not present changes nothing. The notify call makes visible select
	 * icons redraw with the new state.
	 */
	public void setSelected(String contactId, boolean selected) {
		if (selected) {
			selectedIds.put(contactId, true);
		} else {
			selectedIds.remove(contactId);
		}

		this.notifyDataSetChanged();
	}

	private static class ContactItem {

		static final int TYPE_HEADER = 1;
		static final int TYPE_ITEM = 2;

		ContactInfo contact;
		int type;

		ContactItem(ContactInfo contact, int type) {
			this.contact = contact;
			this.type = type;
		}

	}

	/**
	 * Runs are found by comparing each contact with the one before it, so the list should be
	 * sorted by alpha. For example, alphas A, A, B give header, item, header and the map {"A"=0,
	 * "B"=2}. A letter that appears again later gets a second header, and its map entry is
	 * overwritten with the later index.
	 */
	public void setContacts(List<ContactInfo> list) {
		items = new ArrayList<ContactItem>();
		letterPositions.clear();
		char currentAlpha = ' ';
		int size = list.size();
		ContactInfo contact;
		ContactItem item;
		for (int i = 0; i < size; ++i) {
			contact = list.get(i);
			if (contact.alpha != currentAlpha) {
				letterPositions.put(String.valueOf(contact.alpha), i);
				currentAlpha = contact.alpha;
				item = new ContactItem(contact, ContactItem.TYPE_HEADER);

			} else {
				item = new ContactItem(contact, ContactItem.TYPE_ITEM);
			}
			items.add(item);

		}
		notifyDataSetChanged();
	}

	/**
	 * Null or empty text turns filtering off; any other text turns it on.
	 */
	public void setFilterText(String text) {
		filtering = !TextUtils.isEmpty(text);

	}

	/**
	 * Returns -10 when the letter has no contacts, a value that no list position can take.
	 */
	public int getLetterPosition(String key) {
		if ((letterPositions != null) && (letterPositions.containsKey(key))) {
			return (letterPositions.get(key));
		} else {
			return (-10);
		}
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	/**
	 * Throws for positions outside 0 to getCount()-1, or when called before any setContacts.
	 */
	public ContactInfo getContact(int pos) {
		return items.get(pos).contact;
	}

	@Override
	public long getItemId(int position) {
		return (position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChooseViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_contact_choose, null);
			vh = new ChooseViewHolder();
			vh.letterView = (TextView) convertView.findViewById(R.id.tv_letter);
			vh.letterLine = convertView.findViewById(R.id.line_letter);
			vh.listLine = convertView.findViewById(R.id.line_list);
			vh.photoView = (RoundedImageView) convertView.findViewById(R.id.iv_contact_photo);
			vh.nameView = (ColorTextView) convertView.findViewById(R.id.tv_contact_name);
			vh.phoneView = (ColorTextView) convertView.findViewById(R.id.tv_contact_phone);
			vh.sortNameView = (TextView) convertView.findViewById(R.id.tv_contact_sortname);
			vh.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
			// The listener is attached only when a row is first inflated, and recycled rows keep
			// it, so setItemClickListener must be called before the list first draws.
			vh.selectView.setOnClickListener(itemClickListener);

			convertView.setTag(vh);
		} else {
			vh = (ChooseViewHolder) convertView.getTag();
		}

		ContactItem contactItem = items.get(position);
		ContactInfo contact = contactItem.contact;

		// 已选择的联系人
		vh.selectView.setVisibility(View.VISIBLE);
		// Rebinding the tag on each call lets a recycled icon hand the listener the contact now
		// shown, not the one it was created for.
		vh.selectView.setTag(contact);
		vh.selectView.setSelected(selectedIds.containsKey(contact.id));

		// Header layout is used only when not filtering. While filtering, every row looks like a
		// plain item, and the divider above row 0 is hidden.
		if (!filtering && contactItem.type != ContactItem.TYPE_ITEM) {
			vh.letterLine.setVisibility(View.VISIBLE);
			vh.listLine.setVisibility(View.GONE);
			vh.letterView.setVisibility(View.VISIBLE);
			vh.letterView.setText(contact.alpha + "");
		} else {
			vh.letterView.setVisibility(View.GONE);
			vh.letterLine.setVisibility(View.GONE);
			if (position == 0) {
				vh.listLine.setVisibility(View.GONE);
			} else {
				vh.listLine.setVisibility(View.VISIBLE);
			}
		}
		// Any exception during photo or text binding is printed, and the row is returned only
		// partly bound.
		try {
			// The photo URI is built from the contact id parsed as a long. A non-numeric id throws
			// NumberFormatException, which the catch below handles.
			if (contact.photoId > 0) {
				// 从Contacts中获取头像
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(contact.id));

				ImageLoader.getInstance().displayImage(contactUri.toString(), vh.photoView, imageOptions);
				vh.sortNameView.setText("");
			} else {
				vh.photoView.setImageResource(ContactManager.getInstance().getAvatarDrawable(position));
				// Shows the last two characters of the name; "Zhang Wei" gives "ei", and a
				// one-character name is shown whole. The placeholder avatar is picked by list
				// position.
				vh.sortNameView.setText(contact.displayName.substring(contact.displayName.length() < 2 ? 0 : contact.displayName.length() - 2));
			}
			if (filtering) {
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
				// Other search types set no text, so the name and phone views keep whatever a
				// recycled row last showed.
				default:
					break;

				}
				vh.phoneView.setVisibility(View.VISIBLE);
			} else {
				vh.nameView.setText(contact.displayName);
				vh.phoneView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ChooseViewHolder {
		TextView letterView;
		View letterLine, listLine;
		RoundedImageView photoView;
		ColorTextView nameView;
		ColorTextView phoneView;
		TextView sortNameView;
		ImageView selectView;
	}

}
