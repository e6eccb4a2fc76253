/*
 * Dialog click handler that ignores which button was pressed and ends the app in two steps: it
 * finishes all activities, then kills its own process.
 */
package com.quabevia.mobile.activity;

import com.quabevia.mobile.view.CustomDialog;

/** 签名错误对话框的退出按钮: 关闭所有界面并退出程序 */
class VersionErrorListener implements CustomDialog.DialogClickListener {

	final BaseActivity activity;

	VersionErrorListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(CustomDialog dialog, int which) {
		BaseActivity.finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
