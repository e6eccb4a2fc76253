/*
 * Builds the discovery tab's list from two built-in rows followed by entries parsed from a JSON
 * array kept in preferences, and shows it through the inner adapter. The root view is inflated
 * once and reused. The list is rebuilt on every resume, so newly saved discovery data appears when
 * the tab returns to the foreground.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.base.BaseFragment;
import com.quabevia.mobile.protocol.pojo.DiscoverPojo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面: 内置的多方通话(第0行)、话费充值(第1行), 之后是服务器下发的发现列表
 * (ads_conf 的 discovery_conf, 存于 OtherPrefs.getDiscovery). 点击由 FindItemClickListener 处理.
 */
public class FindFragment extends BaseFragment {

	/**
	 * loadDiscovery swaps in a new list instead of clearing this one; the adapter reads the field
	 * on each call, so it sees the new list after notifyDataSetChanged.
	 */
	List<DiscoverPojo> discoverList = new ArrayList<DiscoverPojo>();
	private View rootView;
	private FindAdapter adapter = new FindAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find, null);
			initTitleBar(rootView, R.string.tab_find, 0, 0, this);
			ListView listView = (ListView) rootView.findViewById(R.id.lv_find);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new FindItemClickListener(this));
		} else {
			// A view can have only one parent, so the cached root is detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadDiscovery();
	}

	/** 内置两行在前, 下发的发现项在后; 解析失败时只保留已解析的项 */
	void loadDiscovery() {
		discoverList = new ArrayList<DiscoverPojo>();
		discoverList.add(builtIn(R.drawable.ic_meeting, R.string.meeting));
		discoverList.add(builtIn(R.drawable.ic_recharge, R.string.find_recharge));
		String value = OtherPrefs.getDiscovery(getActivity());
		try {
			if (!TextUtils.isEmpty(value)) {
				Gson gson = new Gson();
				// The whole value must be a JSON array; a non-array value throws at
				// getAsJsonArray, which leaves only the two built-in rows.
				for (JsonElement ele : new JsonParser().parse(value).getAsJsonArray()) {
					discoverList.add(gson.fromJson(ele, DiscoverPojo.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private DiscoverPojo builtIn(int iconId, int nameId) {
		DiscoverPojo pojo = new DiscoverPojo();
		pojo.iconId = iconId;
		pojo.name = getString(nameId);
		return pojo;
	}

	class FindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return discoverList.size();
		}

		@Override
		public Object getItem(int position) {
			return discoverList.get(position);
		}

		/** FindItemClickListener 以 id 区分内置的两行, 所以 id 即位置 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = RelativeLayout.inflate(parent.getContext(), R.layout.item_list_find, null);
			}
			DiscoverPojo pojo = discoverList.get(position);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			// A non-zero iconId selects a local drawable; otherwise the icon field is loaded as an
			// image URL through ImageLoader.
			if (pojo.iconId != 0) {
				iconView.setImageResource(pojo.iconId);
			} else {
				ImageLoader.getInstance().displayImage(pojo.icon, iconView);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(pojo.name);
			TextView desView = (TextView) convertView.findViewById(R.id.tv_des);
			desView.setText(pojo.des);
			// Every field is set on each call because convertView may be a recycled row from
			// another item; an empty description hides its line.
			desView.setVisibility(TextUtils.isEmpty(pojo.des) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
