/*
 * Shows the balance, expiry and validity details together with the user's phone and account id,
 * and offers a switch to another account. onCreate fills each value with a loading text, then
 * either draws the shared OtherPrefs.moneyInfo at once or shows a loading dialog and sends a
 * MoneyProtocol request whose BalanceCallback receives this activity.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.MoneyProtocol;
import com.quabevia.mobile.protocol.pojo.MoneyPojo;
import com.quabevia.mobile.util.DeviceInfoUtil;

/**
 * 余额
 * 
 */
public class BalanceActivity extends BaseActivity {

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_balance);
		setupTitleBarRes(R.string.balance_title, R.drawable.ic_back, 0, this);
		TextView phoneView = (TextView) findViewById(R.id.tv_phone);
		TextView accountView = (TextView) findViewById(R.id.tv_account);
		balanceView = (TextView) findViewById(R.id.tv_blance);
		effTimeView = (TextView) findViewById(R.id.tv_efftime);
		validDayView = (TextView) findViewById(R.id.tv_validay);
		findViewById(R.id.tv_swithc).setOnClickListener(this);
		phoneView.setText(UserPrefs.getPhone(this));
		accountView.setText(UserPrefs.getUid(this));
		// Placeholders stay in place until showMoney runs.
		String loading = getString(R.string.net_loading);
		balanceView.setText(loading);
		effTimeView.setText(loading);
		validDayView.setText(loading);
		if (OtherPrefs.moneyInfo != null) {
			showMoney(OtherPrefs.moneyInfo);
		} else {
			// Kept in the inherited progressDialog field so code holding this activity can dismiss
			// it.
			progressDialog = DeviceInfoUtil.createLoadingDialog(this,
					getString(R.string.net_loading));
			progressDialog.show();
			new MoneyProtocol(UserPrefs.getUid(this), UserPrefs
					.getPassword(this), new BalanceCallback(this)).send();
		}
	}

	TextView balanceView;
	TextView effTimeView;
	TextView validDayView;

	void showMoney(MoneyPojo money) {
		// An empty or null exp_time shows the balance_no text instead of a date.
		String expTime = TextUtils.isEmpty(money.exp_time) ? null
				: money.exp_time;
		String blance = TextUtils.isEmpty(money.calltime + "") ? null
				: money.calltime + "";
		if (TextUtils.isEmpty(expTime)) {
			effTimeView.setText(R.string.balance_no);
		} else {
			effTimeView.setText(expTime);
		}
		// The balance is calltime followed by the minute unit, so calltime 120 shows "120" and the
		// unit.
		balanceView.setText(blance + getString(R.string.minute));
		validDayView.setText(money.valid_date);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_swithc: // 切换账户
			// The isSwitch extra tells LoginActivity the login is an account switch.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("isSwitch", true);
			startActivityWithAnim(intent);
			break;
		}
	}
}
