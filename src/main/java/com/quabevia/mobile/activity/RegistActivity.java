/*
 * Registration screen that requests a verification code and then logs in with it. Both steps go
 * through LoginProtocol, using the phone, uid and password stored in preferences plus the current
 * location string. A countdown Runnable is posted through the activity's Handler on creation and
 * removed in onDestroy.
 */
package com.quabevia.mobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.LoginProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.LocationUtil;

public class RegistActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		setupTitleBarRes(R.string.regist_title, R.drawable.ic_back, 0, this);
		
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.translate_shake_x);

		inviteEdit = (EditText) findViewById(R.id.et_reg_invite);

		codeButton = (TextView) findViewById(R.id.bt_regcode);
		codeButton.setOnClickListener(this);
		
		regButton = (TextView) findViewById(R.id.bt_reg);
		regButton.setOnClickListener(this);
		
		handler = new Handler();
		// The countdown is posted as soon as the screen opens, not when a code is requested.
		handler.post(countdownTask);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Removing the callbacks before dropping the handler keeps the task from running after the
		// activity is destroyed.
		handler.removeCallbacks(countdownTask);
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_regcode:
			progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.getvcode));
			progressDialog.show();
			AnalyticsEvents.onEventSimple("registcode");
			// The code request is the same login call with an empty code, and its reply goes to
			// RegistCodeCallback.
			new LoginProtocol(UserPrefs.getPhone(this), UserPrefs.getUid(this), UserPrefs.getPassword(this), "", LocationUtil.getLocationString(), new RegistCodeCallback(this)).send();
			break;
		case R.id.bt_reg:
			String code = inviteEdit.getText().toString().trim();
			// Emptiness is tested on the untrimmed field, while the trimmed text is what gets
			// sent.
			if (inviteEdit.length() == 0) {
				showToast("请输入验证码");
				inviteEdit.startAnimation(shakeAnim);
				return;
			}
			progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.logining));
			progressDialog.show();
			AnalyticsEvents.onEventSimple("regist8");
			// 登陆
			new LoginProtocol(UserPrefs.getPhone(this), UserPrefs.getUid(this), UserPrefs.getPassword(this), code, LocationUtil.getLocationString(), new RegistCallback(this)).send();
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	TextView codeButton;
	private EditText inviteEdit;
	//验证码倒计时秒数
	int countdownSeconds = 24;
	private TextView regButton;
	private Animation shakeAnim;
	
	Handler handler;
	Runnable countdownTask = new CodeCountdownTask(this);
	
}
