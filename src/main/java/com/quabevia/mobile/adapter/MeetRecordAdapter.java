/*
 * Adapter that lists conference records with a relative date and the participants' names or
 * numbers. One click listener supplied from outside serves the row, detail and delete buttons.
 * Long clicks go to MeetRecordLongClickListener, which reveals a row's delete button and tracks it
 * in selectedView.
 */
package com.quabevia.mobile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.data.Confrence;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.util.TimeFormatter;

import java.util.List;

public class MeetRecordAdapter extends BaseAdapter {

	private List<Confrence> conferences;
	private View.OnClickListener itemClickListener;

	public void setConferences(List<Confrence> conferences) {
		this.conferences = conferences;

		notifyDataSetChanged();
	}

	/**
	 * Listeners are attached only when a row is inflated, so this must be called before the list
	 * first draws; rows already created keep the old listener.
	 */
	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public int getCount() {
		return conferences != null ? conferences.size() : 0;
	}

	public Confrence getConference(int position) {
		return this.conferences.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getConference(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_list_meetrecord, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_meet_time);
			holder.phonesText = (TextView) convertView.findViewById(R.id.tv_meet_phones);
			holder.detailButton = convertView.findViewById(R.id.iv_detail);
			holder.itemLayout = convertView.findViewById(R.id.item_meetrc);

			holder.deleteButton = convertView.findViewById(R.id.iv_del);

			holder.detailButton.setOnClickListener(itemClickListener);
			holder.itemLayout.setOnClickListener(itemClickListener);

			holder.deleteButton.setOnClickListener(itemClickListener);
			holder.itemLayout.setOnLongClickListener(longClickListener);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Confrence conference = getConference(position);
		// Both buttons carry the Confrence for the click listener, and the row carries its delete
		// button so a long press can find it.
		holder.deleteButton.setTag(conference);
		holder.detailButton.setTag(conference);
		holder.itemLayout.setTag(holder.deleteButton);
		holder.timeText.setText(TimeFormatter.formatRelativeDate(
				conference.date));
		holder.phonesText.setText(formatPhones(conference.phones));

		return convertView;
	}

	View.OnLongClickListener longClickListener = new MeetRecordLongClickListener(
			this);

	/**
	 * The delete button currently revealed by a long press, or null; shared with
	 * MeetRecordLongClickListener.
	 */
	View selectedView;

	private class ViewHolder {
		TextView timeText;
		TextView phonesText;
		View deleteButton;
		View detailButton;
		View itemLayout;
	}

	/**
	 * Each comma-separated number is replaced by its contact's name when one is found. Every part
	 * is prefixed with a comma and the first comma is dropped, so "123,456" with 123 saved as "Li"
	 * gives "Li,456".
	 */
	private String formatPhones(String phones) {
		String[] phoneArray = phones.split(",");
		StringBuilder stringBuilder = new StringBuilder();
		for (String phone : phoneArray) {
			ContactInfo info = ContactManager.getInstance().findByPhone(phone);
			if (info != null) {
				stringBuilder.append("," + info.displayName);
			} else {
				stringBuilder.append("," + phone);
			}
		}
		return stringBuilder.substring(1);
	}

}
