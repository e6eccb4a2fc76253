/*
 * Lists phone numbers, each with its area name, and forwards a row click as the number to
 * PhoneClickCallback. ViewFinder caches each row's child views in a SparseArray stored as the
 * row's tag, so findViewById runs once per id per row.
 */
package com.quabevia.mobile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.LocatHelper;

import java.util.ArrayList;

public class PhoneNumberAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<String> phones = new ArrayList<String>();

	private static class ViewFinder {
		// Caches child views in a SparseArray stored as the parent's tag
		@SuppressWarnings("unchecked")
		public static <T extends View> T findCachedView(View parentView, int id) {
			// The cast expects the tag to be null or a SparseArray; rows in this adapter only ever
			// receive this tag.
			SparseArray<View> holder = (SparseArray<View>) parentView.getTag();

			if (holder == null) {
				holder = new SparseArray<View>();
				parentView.setTag(holder);
			}

			View childView = holder.get(id);
			if (childView == null) {
				childView = parentView.findViewById(id);
				holder.put(id, childView);
			}

			return (T) childView;
		}
	}

	/**
	 * The given list replaces the default empty one, so a null list makes getCount throw.
	 */
	public PhoneNumberAdapter(Context context, ArrayList<String> phones) {
		this.context = context;
		this.phones = phones;
	}

	/**
	 * Left package-private so PhoneItemClickListener can read it when a click happens.
	 */
	PhoneClickCallback callback;

	public void setCallback(PhoneClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_contact_detail_phone, null);
		}
		View lineView = ViewFinder.findCachedView(convertView, R.id.v_line);
		TextView phoneView = ViewFinder.findCachedView(convertView, R.id.tv_phone);
		TextView areaView = ViewFinder.findCachedView(convertView, R.id.tv_area);
		try {
			// The last row hides its divider. INVISIBLE keeps the divider's space, so row heights
			// stay the same.
			if (position == phones.size() - 1) {
				lineView.setVisibility(View.INVISIBLE);
			} else {
				lineView.setVisibility(View.VISIBLE);
			}
			String phoneNumber = phones.get(position);
			phoneView.setText(phoneNumber);
			areaView.setText(LocatHelper.getInstance().getAreaName(phoneNumber));
			// A new listener is set on every bind, so a recycled row reports the number it now
			// shows.
			convertView.setOnClickListener(new PhoneItemClickListener(this, phoneNumber));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public interface PhoneClickCallback {
		public void onItemClick(Object obj);
	}

}
