/*
 * List adapter that binds CallLogData entries to call-log rows, filling in missing names through
 * ContactManager and area names through LocatHelper. setCallLogs replaces the whole list and
 * triggers a redraw. getView keeps row views in a ViewHolder stored as the row's tag and puts each
 * bound CallLogData on the item layout's tag.
 */
package com.quabevia.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ContactManager;
import com.quabevia.mobile.app.LocatHelper;
import com.quabevia.mobile.data.CallLogData;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.util.TimeFormat;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	private List<CallLogData> callLogs;
	private Context context;
	private LayoutInflater inflater;

	public CallLogAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setFilterText(String filter){
		
	}
	public void setCallLogs(List<CallLogData> callLogs) {
		this.callLogs = callLogs;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return callLogs == null ? 0 : callLogs.size();
	}

	public CallLogData getCallLog(int position) {
		// Returns null for a missing or empty list and for any position at or past the end.
		if ((callLogs == null) || (callLogs.size() == 0)
				|| (position >= callLogs.size())) {
			return null;
		}

		return callLogs.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getCallLog(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_calllog, null);

			holder = new ViewHolder();
			holder.itemLayout = convertView.findViewById(R.id.rlyt_item);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.iv_call_type1);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_call_name);
			holder.countText = (TextView) convertView
					.findViewById(R.id.tv_call_count);
			holder.areaText = (TextView) convertView
					.findViewById(R.id.tv_call_area);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_call_time);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			CallLogData callLog = this.callLogs.get(position);
			holder.itemLayout.setTag(callLog);
			// 如果联系人名字为空，重新查询联系人
			if (TextUtils.isEmpty(callLog.getName())) {
				ContactInfo contact = ContactManager.getInstance()
						.findByPhone(callLog.getFilterPhone());
				if (contact != null) {
					callLog.setName(contact.displayName);
				}
			}
			String areaName = LocatHelper.getInstance().getAreaName(
					callLog.getFilterPhone());
			// 如果联系人名字为空，显示电话号码，否则显示联系人名字
			if (TextUtils.isEmpty(callLog.getName())) {
				holder.nameText.setText(callLog.getDisplayPhone());
			} else {
				holder.nameText.setText(callLog.getName());
			}
			// 显示通话地区信息；地区信息为空或过短时显示“未知地区”
			if (areaName == null || areaName.length() < 4) {
				holder.areaText.setText(context.getString(R.string.notarea));
			} else {
				holder.areaText.setText(areaName);
			}

			// 显示不同通话类型的icon；显示通话时间
			int count = callLog.getRecordCount();
			// A count of 3 shows "(3)"; a single record shows a space, overwriting any count left
			// on a recycled row.
			holder.countText.setText(count > 1 ? "(" + count + ")" : " ");
			holder.timeText.setText(TimeFormat.formatRelativeWithTime(context,
					callLog.getDateTime()));
			// The default color is set on every bind because a recycled row may still carry the
			// missed-call color.
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.text6_color));

			// Types 1, 2 and 3 are incoming, outgoing and missed; any other type reuses the missed
			// icon but keeps the default name color.
			switch (callLog.getType()) {
			case 1: // 呼入
				holder.typeIcon.setImageResource(R.drawable.ic_call_in);
				break;

			case 2: // 呼出
				holder.typeIcon.setImageResource(R.drawable.ic_call_out);
				break;

			case 3: // 未接
				holder.typeIcon.setImageResource(R.drawable.ic_call_mis);
				holder.nameText.setTextColor(context.getResources().getColor(
						R.color.text7_color));
				break;

			default:
				holder.typeIcon.setImageResource(R.drawable.ic_call_mis);

			}
		} catch (Exception e) {
			// A failure while binding is printed and the row is returned partly filled.
			e.printStackTrace();
		}

		return convertView;
	}

	View.OnClickListener clickListener = new CallLogClickListener(this);

	private class ViewHolder {
		View itemLayout;
		ImageView typeIcon;
		TextView nameText;
		TextView countText;
		TextView areaText;
		TextView timeText;

	}

}
