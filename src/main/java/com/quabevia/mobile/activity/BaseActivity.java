/*
 * Base activity for the app's screens, giving them a title-less window, a signature check, slide
 * animations for opening and closing screens, title bar setup, toasts and shared dialogs. onCreate
 * compares the app signature hash with two fixed values on every screen except LoadingActivity
 * and, on a mismatch, shows an error dialog that cannot be dismissed. showUpdateDialog caches its
 * four arguments in OtherPrefs.dialTestParams, which other screens read to show a badge or replay
 * the dialog; progressDialog is a public field for loading dialogs that callbacks can reach.
 */
package com.quabevia.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.base.BaseTracedActivity;
import com.quabevia.mobile.util.DeviceInfoUtil;
import com.quabevia.mobile.util.SwitchAnimationUtil;
import com.quabevia.mobile.util.SwitchAnimationUtil.AnimationType;
import com.quabevia.mobile.view.CustomDialog;

/**
 * Activity 基类
 * 
 */
public class BaseActivity extends BaseTracedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// LoadingActivity skips the check; every other screen runs it on creation.
		if (!(this instanceof LoadingActivity)) {
			// 应用签名不符时提示错误
			int hash = DeviceInfoUtil.getAppSignatureHash(this);
			// Any hash other than these two opens the error dialog from purgeDeadRefs.
			if (-1071130711 != hash
					&& -1263674583 != hash) {
				purgeDeadRefs();
			}
		}
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * LoginActivity keeps the system exit animation; every other screen slides out left to right.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		if (!(this instanceof LoginActivity)) {
			overridePendingTransition(0, R.anim.fling_out_left2right);
		}
	}

	public void finish() {
		super.finish();
		if (!(this instanceof LoginActivity)) {
			overridePendingTransition(0, R.anim.fling_out_left2right);
		}
	}

	/** 启动Activity,并添加动画 */
	protected void startActivityWithAnim(Intent intent) {
		// overridePendingTransition must follow startActivity to apply to this transition.
		startActivity(intent);
		overridePendingTransition(R.anim.fling_in_right2left,
				R.anim.fling_out_right2left);
	}

	/** 通过Activity类名启动Activity,并添加动画 */
	protected void startActivityWithAnim(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.fling_in_right2left,
				R.anim.fling_out_right2left);
	}

	protected void startActivityForResultWithAnim(Intent intent, int request) {
		startActivityForResult(intent, request);
		overridePendingTransition(R.anim.fling_in_right2left,
				R.anim.fling_out_right2left);
	}

	/**
	 * 设置顶栏部分
	 * 
	 * @param title
	 *            中间标题
	 * @param leftRes
	 *            左侧图标，0表示不可见
	 * @param rightRes
	 *            右侧图标，0表示不可见
	 * @param listener
	 *            左右图标的点击监听
	 */
	protected void setupTitleBarRes(int title, int leftRes,
			int rightRes, OnClickListener listener) {
		setupTitleBar(getResources().getString(title), leftRes, rightRes,
				listener);
	}

	/**
	 * A resource of 0 makes that icon INVISIBLE, so it still takes its space and the title stays
	 * centred.
	 */
	protected void setupTitleBar(String title, int leftRes,
			int rightRes, OnClickListener listener) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		if (leftRes != 0) {
			ImageView leftImage = (ImageView) findViewById(R.id.iv_title_left);
			leftImage.setImageResource(leftRes);
			leftImage.setOnClickListener(listener);
		} else {
			findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
		}
		if (rightRes != 0) {
			ImageView rightImage = (ImageView) findViewById(R.id.iv_title_right);
			rightImage.setImageResource(rightRes);
			rightImage.setOnClickListener(listener);
		} else {
			findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The right side shows the given text in place of an image, with the same listener as the left
	 * icon.
	 */
	public void setupTitleBarRightText(String title, int leftRes,
			String rightRes, OnClickListener listener) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		if (leftRes != 0) {
			ImageView leftImage = (ImageView) findViewById(R.id.iv_title_left);
			leftImage.setImageResource(leftRes);
			leftImage.setOnClickListener(listener);
		} else {
			findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
		TextView rightText = (TextView) findViewById(R.id.tv_title_right);
		rightText.setText(rightRes);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(listener);
	}

	/**
	 * These three helpers ignore ids not present in the current layout.
	 */
	public void hideView(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void showView(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void invisibleView(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Ids of 10000 or below, such as 0, show nothing.
	 */
	public void showToastRes(int id) {
		if (id > 10000) {
			Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
		}

	}

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	public void showLongToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Skipped while the activity is finishing; the first argument becomes the dialog title and the
	 * second its message.
	 */
	protected void showAlert(String info, String title) {
		if (!isFinishing()) {
			CustomDialog dialogHelper = new CustomDialog(this);
			dialogHelper.setTitleText(info);
			dialogHelper.setMessageText(title);
			dialogHelper
					.setButtonRes(new int[] { R.string.com_ok });
			dialogHelper.show();
		}
	}

	/**
	 * Not cancelable, so the user must choose cancel or the network settings button; canFinish is
	 * passed on to SettingsDialogListener.
	 */
	protected void showNetworkErrorDialog(boolean canFinish) {
		CustomDialog dialogHelper = new CustomDialog(this);
		dialogHelper.setCancelable(false);
		dialogHelper.setTitle(R.string.wxts);
		dialogHelper.setMessageRes(R.string.net_error);
		dialogHelper.setCancelButton(R.string.com_cancel);
		dialogHelper.setButtonRes(new int[] { R.string.net_set });
		dialogHelper.setOnButtonClickListener(new SettingsDialogListener(this,
				canFinish));
		dialogHelper.show();
	}

	/** 设置多个控件的可见性 */
	public void setViewsVisibility(int visible, View... list) {
		for (int i = 0; i < list.length; i++) {
			list[i].setVisibility(visible);
		}
	}

	/** 给多个控件添加动画效果 */
	public void animateViews(AnimationType a, View... list) {
		// Below API level 11 the views appear without animation.
		if (Build.VERSION.SDK_INT >= 11) {// 动画显示
			for (int i = 0; i < list.length; i++) {
				new SwitchAnimationUtil().startAnimation(list[i], a);
			}
		}
	}

	/** 给多个控件添加动画效果 */
	public void animateViewsWithDuration(int duration, AnimationType a,
			View... list) {
		if (Build.VERSION.SDK_INT >= 11) {// 动画显示
			for (int i = 0; i < list.length; i++) {
				SwitchAnimationUtil anim = new SwitchAnimationUtil();
				anim.setDuration(duration);
				anim.startAnimation(list[i], a);
			}
		}
	}

	/**
	 * Public so loading dialogs started here can be dismissed by code holding the activity.
	 */
	public Dialog progressDialog;

	public void showUpdateDialog(String version, String content, String url,
			String force) {
		// Cached in the order version, content, url, force, which AboutActivity.checkUpdate reads
		// back by index.
		OtherPrefs.dialTestParams = new String[] { version, content, url, force };
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText(getString(R.string.new_version) + version);
		content = TextUtils.isEmpty(content) ? getString(R.string.has_new)
				: content;
		dialog.setMessageText(content);
		// Only force equal to "y" removes the cancel button and blocks dismissal; any other value,
		// null included, leaves the update optional.
		if (!"y".equals(force)) {
			dialog.setCancelButton(R.string.com_cancel);
		} else {
			dialog.setCancelable(false);
		}
		dialog.setButtons(new String[] { getString(R.string.install) });
		dialog.setOnButtonClickListener(new DownloadDialogListener(
				this, url));
		dialog.show();
	}

	/** 显示不可取消的版本错误提示对话框 */
	public void purgeDeadRefs() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitleText(getString(R.string.sys_err));
		dialog.setMessageText(getString(R.string.version_err_tip));
		// Back and outside touches cannot close it, so VersionErrorListener's exit button is the
		// only way out.
		dialog.setCancelable(false);
		dialog.setButtons(new String[] { getString(R.string.err_exit) });
		dialog.setOnButtonClickListener(new VersionErrorListener(this));
		dialog.show();
	}

}
