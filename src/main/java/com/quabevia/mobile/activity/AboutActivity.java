/*
 * Shows the app's about screen: version, website, service phone and chat contact, plus an update
 * check. setupViews fills each contact row from OtherPrefs and hides any row whose text is empty;
 * otherwise the activity itself is the click listener, and onClick routes by view id. checkUpdate
 * either replays update details already cached in OtherPrefs.dialTestParams by
 * BaseActivity.showUpdateDialog, or shows a loading dialog and sends an UpdateProtocol request
 * whose callback receives this activity.
 */
package com.quabevia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.UpdateProtocol;
import com.quabevia.mobile.util.DeviceInfoUtil;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Kept as a field so onResume can add the new-version badge after setupViews has found it.
	 */
	TextView updateView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setupTitleBarRes(R.string.about_title, R.drawable.ic_back, 0, this);
		DeviceInfoUtil.getAppSignatureHash(this);
		setupViews();
	}

	int mode;

	/**
	 * Must run after setContentView, because every findViewById here reads the about layout.
	 */
	private void setupViews() {
		findViewById(R.id.imageView1).setOnClickListener(new AboutEasterEggListener(this));
		((TextView) findViewById(R.id.tv_version)).setText(String.format(getResources().getString(R.string.about_version),
				AndroidUtil.getVersionName(this)));
		TextView wapView = (TextView) findViewById(R.id.tv_wap); // 官网
		wapView.setText(OtherPrefs.getWapUrl(this));
		TextView serverView = (TextView) findViewById(R.id.tv_serverphone); // 客服
		serverView.setText(OtherPrefs.getServicePhone(this));
		TextView qqView = (TextView) findViewById(R.id.tv_serverqq); // qq客服
		qqView.setText(OtherPrefs.getQq(this));
		// The check reads the TextView just filled, so an empty preference hides the whole row and
		// leaves no empty link to tap.
		if (wapView.length() == 0) {
			findViewById(R.id.rlyt_wap).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rlyt_wap).setOnClickListener(this);
		}
		if (serverView.length() == 0) {
			findViewById(R.id.tv_servicer).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_servicer).setOnClickListener(this);
		}
		if (qqView.length() == 0) {
			findViewById(R.id.tv_qq).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_qq).setOnClickListener(this);
		}
		updateView = (TextView) findViewById(R.id.tv_uprage);
		updateView.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Badge shows once update parameters are cached, which showUpdateDialog does whenever it
		// opens the update dialog.
		if (OtherPrefs.hasDialTestParams()) {
			updateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new, 0);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.tv_uprage: // 检测更新
			checkUpdate();
			break;
		case R.id.rlyt_wap: // 网站
			// Any failure to open the URL, such as no app handling it, becomes a toast instead of
			// a crash.
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(OtherPrefs.getWapUrl(this)));
				startActivityWithAnim(intent);
			} catch (Exception e) {
				// BaseActivity.showToastRes only shows ids above 10000; smaller ids show nothing.
				showToastRes(R.string.goto_webview_error);
			}
			break;
		case R.id.tv_servicer: // 客服
			intent = new Intent(this, CallWaitActivity.class);
			intent.putExtra("phone", OtherPrefs.getServicePhone(this));
			startActivity(intent);
			break;
		case R.id.tv_qq: // 客服
			try {
				// If no app handles this URI, startActivity throws and the catch copies the same
				// number to the clipboard as a fallback.
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" 
						+ OtherPrefs.getQq(this) + "&version=1";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				e.printStackTrace();
				// The clipboard path has its own try so a failure there is only logged and never
				// escapes onClick.
				try {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(OtherPrefs.getQq(this));
					showToastRes(R.string.copy_clipboard);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			break;
		// The back icon gets this listener from setupTitleBarRes in onCreate.
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	private void checkUpdate() {
		if (OtherPrefs.hasDialTestParams()) {
			// Array order is version, content, url, force, the order showUpdateDialog stores them
			// in, so no network request is made.
			String[] params = OtherPrefs.dialTestParams;
			showUpdateDialog(params[0], params[1], params[2], params[3]);
		} else {
			// Stored in the inherited progressDialog field, where code holding this activity can
			// reach and dismiss it.
			progressDialog = DeviceInfoUtil.createLoadingDialog(this, getString(R.string.checkupdate));
			progressDialog.show();
			AnalyticsEvents.onEventSimple("update8");
			new UpdateProtocol(UserPrefs.getUid(this), new UpdateCheckCallback(this)).send();
		}
	}

}
