/*
 * Runs on the looper of the thread that created it and handles the two messages the download
 * worker sends: 0 opens the finished file with a VIEW intent, and 1 refreshes the progress
 * notification and broadcasts the current and total lengths.
 */
package com.quabevia.mobile.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.quabevia.framework.app.AppConfigure;

import java.io.File;

class DownloadHandler extends Handler {
	final FileDownloader owner;

	DownloadHandler(FileDownloader downloader) {
		owner = downloader;
	}

	public void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case 0:
			// The path matches completedPath: saveDir already ends in a slash, so only the name, a
			// dot and the extension are appended.
			File apkFile = new File(new StringBuilder(String.valueOf(owner.currentTask.saveDir))
					.append(owner.currentTask.fileName).append(".").append(owner.currentTask.fileExt).toString());
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.intent.action.VIEW");
			String type = DeviceInfoUtil.getMimeType(apkFile);
			intent.setDataAndType(Uri.fromFile(apkFile), type);
			AppConfigure.getAppContext().startActivity(intent);
			break;
		case 1:
			owner.currentTask.updateNotification();
			Intent intent2 = new Intent("com.quabevia.progress");
			intent2.putExtra("curLength", owner.currentTask.downloadedLength);
			intent2.putExtra("fileLength", owner.currentTask.totalLength);
			AppConfigure.getAppContext().sendBroadcast(intent2);
		}
	}
}
