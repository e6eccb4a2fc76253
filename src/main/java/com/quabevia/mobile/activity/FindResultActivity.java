/*
 * Renders the intent's account list as text rows and rebuilds them whenever the show-password
 * checkbox changes.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.protocol.pojo.UserInfo;

import java.util.ArrayList;

/**
 * 找回密码的结果: 列出该手机号下的账号与密码 (PasswordFindResultCallback 以 "data" 传入),
 * 密码默认隐藏, 勾选"显示密码"后显示.
 */
public class FindResultActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	ArrayList<UserInfo> users;
	private LinearLayout accountLayout;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findresult);
		setupTitleBarRes(R.string.pwdfind_title, R.drawable.ic_back, 0, this);
		// A missing extra leaves users null, and showAccounts then shows no rows.
		users = (ArrayList<UserInfo>) getIntent().getSerializableExtra("data");
		accountLayout = (LinearLayout) findViewById(R.id.ll_account);
		((CheckBox) findViewById(R.id.cb_showpwd)).setOnCheckedChangeListener(this);
		showAccounts(false);
	}

	void showAccounts(boolean showPwd) {
		// The old rows are removed first, so a toggle replaces the list instead of appending a
		// second copy.
		accountLayout.removeAllViews();
		if (users == null) {
			return;
		}
		for (UserInfo user : users) {
			TextView row = (TextView) RelativeLayout.inflate(this, R.layout.item_list_textview, null);
			// Each row reads label：uid, four spaces, label：password; a hidden password is always
			// six asterisks, whatever its real length.
			row.setText(getString(R.string.login_account) + "：" + user.uid + "    "
					+ getString(R.string.login_pwd) + "：" + (showPwd ? user.pwd : "******"));
			accountLayout.addView(row);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showAccounts(isChecked);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon in the title bar is handled here.
		if (v.getId() == R.id.iv_title_left) {
			finish();
		}
	}
}
