/*
 * Carries the view, URL and target file from loadDynamic to a worker thread; a failed download
 * does nothing further.
 */
package com.quabevia.mobile.app;

import android.view.View;

import java.io.File;

/**
 * 在后台下载动态页面的包，成功后回到界面线程打开它。
 */
class DynamicDownloadTask implements Runnable {
	final View view;
	final String url;
	final File file;

	DynamicDownloadTask(View view, String url, File file) {
		this.view = view;
		this.url = url;
		this.file = file;
	}

	@Override
	public void run() {
		if (DynamicManager.download(url, file)) {
			// Only the file name is passed on; open() puts it into the intent as "dexname".
			view.post(new DynamicOpenTask(view, file.getName()));
		}
	}
}
