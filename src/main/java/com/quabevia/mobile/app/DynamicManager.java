/*
 * loadDynamic turns the URL into a file name, reuses a non-empty file in the private "outdex"
 * directory, or starts a DynamicDownloadTask thread that calls download and then posts a
 * DynamicOpenTask. open starts DynamicActivity with the file name as the "dexname" extra. The
 * package's entry class is used through the DynamicPage interface: createView builds the content,
 * then stop and destroy are called when the page goes away.
 */
package com.quabevia.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.activity.DynamicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发现页的动态页面（type 为 loadjar）：下载页面的包到 getDir("outdex") 下，然后由 DynamicActivity 加载。
 * 包里的 com.quabevia.mobile.dynamic.DynamicImpl 实现 DynamicPage。
 */
public class DynamicManager {

	private static final String TAG = "DynamicManager";

	/** 动态页面：DynamicActivity 用它创建界面，退出时 stop / destroy */
	public interface DynamicPage {
		View createView(Activity activity);

		void stop();

		void destroy();
	}

	/** 下载（已经下载过的直接用）并打开 url 指向的动态页面 */
	public static void loadDynamic(View view, String url) {
		// A URL that yields no usable name is logged, and nothing is opened.
		String name = fileName(url);
		if (name == null) {
			NLog.e(TAG, "bad dynamic url %s", url);
			return;
		}
		File file = new File(view.getContext().getDir("outdex", Context.MODE_PRIVATE), name);
		// length() is 0 for a missing file too, so only a non-empty file counts as already
		// downloaded.
		if (file.length() > 0) {
			open(view, name);
		} else {
			new Thread(new DynamicDownloadTask(view, url, file)).start();
		}
	}

	/** url 路径的最后一段，只保留字母、数字、点、横线和下划线 */
	static String fileName(String url) {
		try {
			String path = new URL(url).getPath();
			String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "");
			// Empty names (a URL ending in '/') and names starting with '.' such as ".." return
			// null.
			return name.length() == 0 || name.startsWith(".") ? null : name;
		} catch (Exception e) {
			return null;
		}
	}

	static void open(View view, String name) {
		Intent intent = new Intent(view.getContext(), DynamicActivity.class);
		intent.putExtra("dexname", name);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(view.getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		view.getContext().startActivity(intent);
	}

	/** 下载到临时文件，完整后再改名，所以不会留下半个包 */
	static boolean download(String url, File file) {
		// The temporary file sits beside the target in the same directory.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 returns false; the finally block still disconnects and
			// deletes the temporary file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed even if a read or write throws, and the output is closed
				// first so the file is complete before the rename.
				out.close();
				in.close();
			}
			// 新系统只加载只读的 dex 文件
			return tmp.length() > 0 && tmp.renameTo(file) && file.setReadOnly();
		} catch (Exception e) {
			NLog.e(TAG, "download %s: %s", url, e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temporary file no longer exists, so this only removes
			// leftovers from a failed attempt.
			tmp.delete();
		}
	}
}
