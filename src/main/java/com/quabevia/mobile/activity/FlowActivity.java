/*
 * Lets the user pick a data package for a phone number. The saved package list is parsed once into
 * allGoods. Each query derives the carrier from the first three digits and copies the matching
 * packages into goodsList, which the inner adapter shows. The three ISP arrays are parallel and
 * indexed by the carrier code's position in ISPS.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.pojo.ConfPojo;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 流量充值: 输入手机号, 按号码前三位查运营商, 列出该运营商的流量包 (conf 下发的 flow_goods);
 * 点击流量包由 FlowItemClickListener 进入 RechargeWayActivity.
 */
public class FlowActivity extends BaseActivity {

	/** PhoneNumberUtil.getCarrierName 的结果与对应的运营商名、无流量包提示 */
	private static final String[] ISPS = { "cmcc", "cu", "ct" };
	/**
	 * Same order as ISPS: index i names the carrier whose code is ISPS[i].
	 */
	private static final int[] ISP_NAMES = { R.string.cmcc, R.string.cu, R.string.ct };
	/**
	 * Also parallel to ISPS; it supplies the empty-list toast when a known carrier has no
	 * packages.
	 */
	private static final int[] ISP_EMPTY = { R.string.no_cmcc, R.string.no_cu, R.string.no_ct };

	EditText phoneEdit;
	TextView phoneInfoText;
	List<ConfPojo.FlowGoods> goodsList = new ArrayList<ConfPojo.FlowGoods>();
	private List<ConfPojo.FlowGoods> allGoods = new ArrayList<ConfPojo.FlowGoods>();
	private FlowAdapter adapter = new FlowAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);
		setupTitleBarRes(R.string.flow_recharge, R.drawable.ic_back, 0, this);
		phoneInfoText = (TextView) findViewById(R.id.tv_isp);
		ListView listView = (ListView) findViewById(R.id.lv_flow_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FlowItemClickListener(this));
		try {
			String goods = OtherPrefs.getFlowGoods(this);
			if (!TextUtils.isEmpty(goods)) {
				allGoods = new Gson().fromJson(goods, new TypeToken<List<ConfPojo.FlowGoods>>() {}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.addTextChangedListener(new FlowPhoneTextWatcher(this));
		// setText notifies FlowPhoneTextWatcher at once, so the listener is attached and allGoods
		// is parsed before the stored phone is filled in; the call below then fills the list for
		// that number.
		phoneEdit.setText(UserPrefs.getPhone(this));
		phoneEdit.setSelection(phoneEdit.length());
		queryPhoneInfo();
	}

	/** 按号码前三位查运营商; 运营商不明时列出全部流量包 */
	void queryPhoneInfo() {
		String phone = phoneEdit.getText().toString();
		// Fewer than three characters, or a carrier code not in ISPS, gives index -1; a carrier
		// result of "cu" gives index 1 and keeps only packages whose isp is "cu".
		int index = phone.length() < 3 ? -1
				: Arrays.asList(ISPS).indexOf(PhoneNumberUtil.getCarrierName(phone.substring(0, 3)));
		phoneInfoText.setText(index < 0 ? "" : getString(ISP_NAMES[index]));
		goodsList = new ArrayList<ConfPojo.FlowGoods>();
		for (ConfPojo.FlowGoods fg : allGoods) {
			if (index < 0 || ISPS[index].equals(fg.isp)) {
				goodsList.add(fg);
			}
		}
		if (goodsList.isEmpty()) {
			// With index -1 every package is kept, so an empty list then means there are no
			// packages at all, and the generic toast is shown.
			showToastRes(index < 0 ? R.string.no_flow : ISP_EMPTY[index]);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
		}
	}

	class FlowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = RelativeLayout.inflate(FlowActivity.this, R.layout.item_list_flow, null);
			}
			// Every field is rewritten for a recycled row; the price pattern "0.##" drops trailing
			// zeros, so a price of 1000 is shown as "￥10".
			ConfPojo.FlowGoods fg = goodsList.get(position);
			((TextView) convertView.findViewById(R.id.tv_flow_name)).setText(fg.name);
			((TextView) convertView.findViewById(R.id.tv_des)).setText(fg.des);
			// 价格单位: 分
			((TextView) convertView.findViewById(R.id.tv_flow_price)).setText(
					"￥" + new java.text.DecimalFormat("0.##").format(fg.price / 100));
			return convertView;
		}
	}
}
