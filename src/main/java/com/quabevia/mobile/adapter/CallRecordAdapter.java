/*
 * Adapter that lists the individual records of one call-log entry, showing time, direction icon
 * and duration for each. Row views are looked up through ViewCache, which keeps a per-row
 * id-to-view map in the row's tag. Paddings are converted from dp once, in the constructor.
 */
package com.quabevia.mobile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.R;
import com.quabevia.mobile.data.CallLogData.Record;
import com.quabevia.mobile.util.TimeFormat;
import com.quabevia.mobile.util.TimeFormatter;

import java.util.List;

public class CallRecordAdapter extends BaseAdapter {
	private List<Record> records;
	private LayoutInflater inflater;
	private Context context;
	private int recordPadding;
	private int horizontalPadding;
	private int singleRecordPadding;

	public CallRecordAdapter(Context context, List<Record> records) {
		this.inflater = LayoutInflater.from(context);
		this.records = records;
		this.context = context;

		horizontalPadding = AndroidUtil.dip2px(context, 15.0f);
		singleRecordPadding = AndroidUtil.dip2px(context, 10.0f);
		recordPadding = AndroidUtil.dip2px(context, 6.0f);
	}

	/**
	 * Only replaces the list; the caller must call notifyDataSetChanged for the view to refresh.
	 */
	public void setRecords(List<Record> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		// Shows at most 50 rows: 120 records give 50, and 7 give 7. The list must not be null.
		return this.records.size() > 50 ? 50 : this.records.size();
	}

	@Override
	public Object getItem(int position) {
		return this.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	private static class ViewCache {
		/**
		 * The first lookup of an id on a row calls findViewById and stores the result, and later
		 * lookups read it from the map, so the row's tag belongs to this cache.
		 */
		public static <T extends View> T findCachedView(final View view, final int id) {
			SparseArray<View> cachedViews = (SparseArray<View>) view.getTag();
			if (cachedViews == null) {
				cachedViews = new SparseArray<View>();
				view.setTag(cachedViews);
			}

			T res = (T) cachedViews.get(id);

			if (res == null) {
				res = (T) view.findViewById(id);
				cachedViews.put(id, res);
			}
			return res;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {

			convertView = this.inflater.inflate(R.layout.item_list_calllog_record, null);

		}
		View itemLayout = ViewCache.findCachedView(convertView, R.id.rl_item);
		TextView time = ViewCache.findCachedView(convertView, R.id.tv_record_time);
		ImageView state = ViewCache.findCachedView(convertView, R.id.iv_record_state);
		TextView buildSipId = ViewCache.findCachedView(convertView, R.id.tv_record_duration);

		try {
			// A single-record list gets 10 dp of vertical padding and longer lists get 6 dp; both
			// use 15 dp horizontally.
			if (records.size() == 1) {
				itemLayout.setPadding(horizontalPadding, singleRecordPadding, horizontalPadding, singleRecordPadding);
			}  else {
				itemLayout.setPadding(horizontalPadding, recordPadding, horizontalPadding, recordPadding);
			} 
			Record record = records.get(position);
			time.setText(TimeFormat.formatRelativeWithTime(context, record.time));
			// Types 1 to 3 are incoming, outgoing and missed; any other type uses the missed icon.
			switch (record.type) {
			case 1: // 呼入
				state.setImageResource(R.drawable.ic_call_in);
				break;

			case 2: // 呼出
				state.setImageResource(R.drawable.ic_call_out);
				break;

			case 3: // 未接
				state.setImageResource(R.drawable.ic_call_mis);
				break;

			default:
				state.setImageResource(R.drawable.ic_call_mis);

			}
			String durationStr = TimeFormatter.formatCallDuration(record.duration);
			// A zero duration string marks an unconnected call and is shown as the not-connected
			// label.
			if (durationStr.equals("00:00:00")) {
				buildSipId.setText("未接通");
			} else {
				buildSipId.setText(durationStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
