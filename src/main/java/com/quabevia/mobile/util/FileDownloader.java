/*
 * Downloads one URL at a time into a fixed file on external storage, then asks the system to open
 * it. startDownload checks storage and the URL, stops any current task and starts a DownloadTask
 * thread. That thread streams the body into a RandomAccessFile and posts messages to
 * progressHandler, which handles them on the thread that built the singleton. Every task shares
 * the outer downloading flag and completedPath.
 */
package com.quabevia.mobile.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.webkit.URLUtil;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;
import com.quabevia.mobile.activity.DownloadedActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到外部存储，完成后打开
 */
public class FileDownloader {
	/**
	 * STATUS_OK through STATUS_INVALID_URL are startDownload results; STATUS_NONE and
	 * STATUS_DOWNLOADING reuse the values 0 and 1 as a separate set.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_NO_STORAGE = 1;
	public static final int STATUS_INVALID_URL = 2;
	public static final int STATUS_NONE = 0;
	public static final int STATUS_DOWNLOADING = 1;

	private final String saveDir = Environment.getExternalStorageDirectory() + "/deyx/";
	Handler progressHandler = new DownloadHandler(this);

	public String completedPath = "";
	DownloadTask currentTask = null;
	private boolean downloading;

	static FileDownloader instance = null;

	private FileDownloader() {
	}

	public static FileDownloader getInstance() {
		if (instance == null)
			instance = new FileDownloader();
		return instance;
	}

	public DownloadTask getCurrentTask() {
		return currentTask;
	}

	public int startDownload(String url, String ext) {
		int status = STATUS_OK;
		if (!DeviceInfoUtil.isExternalStorageMounted()) {
			status = STATUS_NO_STORAGE;
		} else if (!URLUtil.isNetworkUrl(url)) {
			status = STATUS_INVALID_URL;
		} else {
			// Interrupting the old worker makes its read loop leave at the next interrupt check.
			if (currentTask != null)
				currentTask.stop();
			currentTask = new DownloadTask();
			File dir = new File(saveDir);
			if (!dir.exists())
				dir.mkdir();
			currentTask.saveDir = saveDir;
			currentTask.url = url;
			if (ext == null) {
				ext = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
			}
			currentTask.fileExt = ext;
			// Because the lengths start at zero, a new task never sends a Range header.
			currentTask.downloadedLength = 0;
			currentTask.totalLength = 0;

			startTask(currentTask);
		}
		return status;
	}

	public void startTask(DownloadTask task) {
		task.start();
	}

	public class DownloadTask implements Runnable {
		public String fileName = "deyxsimple";
		public String fileExt = "";
		public String url = "";
		public int totalLength = 0;
		public int downloadedLength = 0;
		public String saveDir = "";
		public int notificationId = 8692;
		private Thread worker = null;
		private NotificationManager notificationManager;
		private Notification notification;

		public void start() {
			stop();
			worker = new Thread(this);
			// stop() has just cleared downloading, so the new worker is started here.
			if (!downloading) {
				worker.start();
				downloading = true;
			}
		}

		public void stop() {
			if (worker != null)
				worker.interrupt();
			downloading = false;
		}

		public void run() {
			try {
				File file = new File(saveDir, this.fileName + "." + fileExt);
				URL targetUrl = new URL(this.url);
				HttpURLConnection connection = (HttpURLConnection) targetUrl.openConnection();
				// Only a resumed task asks for the remaining bytes with a Range header.
				if (downloadedLength != 0) {
					connection.setRequestProperty("User-Agent", "NetFox");
					connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
				}
				connection.connect();
				// The content length is -1 when unknown, so on a fresh task the check below ends
				// the run before anything is written.
				totalLength = (connection.getContentLength() + downloadedLength);
				if (totalLength <= 0)
					return;
				if (downloadedLength >= totalLength) {
					completedPath = (saveDir + fileName + "." + fileExt);
					progressHandler.sendEmptyMessage(0);
					downloading = false;
				} else {
					InputStream is = connection.getInputStream();
					if (is == null) {
						throw new RuntimeException("stream is null");
					}
					int statusCode = connection.getResponseCode();
					if ((statusCode == 200) || (statusCode == 206)) {
						RandomAccessFile outFile = new RandomAccessFile(file, "rw");
						// Truncating to the bytes already held and seeking there makes new data
						// append at the resume point.
						outFile.setLength(downloadedLength);
						outFile.seek(downloadedLength);
						try {
							byte buf[];
							String networkType = DeviceInfoUtil.getNetworkType(AppConfigure
									.getAppContext());
							if (networkType.equals("wifi")) {
								buf = new byte[1024 * 100];
							} else {
								buf = new byte[1024 * 10];
							}
							long start = System.currentTimeMillis();
							while (true) {
								int numread = is.read(buf);
								// End of stream counts as an error: the IOException reaches the
								// catch below, which stops the task, and then both streams are
								// closed.
								if (numread < 0) {
									throw new IOException("unexpected end of stream");
								}
								if (Thread.currentThread().isInterrupted()) {
									break;
								}
								if (numread <= 0) {
									Thread.sleep(500L);
								} else {
									outFile.write(buf, 0, numread);
									downloadedLength += numread;
									if (downloadedLength > 0) {
										long time = System.currentTimeMillis();
										// Progress message 1 goes out at most once per 200 ms,
										// plus once at completion; the open message follows 500 ms
										// later.
										if (time - start > 200) {
											progressHandler.sendEmptyMessage(1);
											start = System.currentTimeMillis();
										}
										if (downloadedLength >= totalLength) {
											progressHandler.sendEmptyMessage(1);
											completedPath = (saveDir + fileName + "." + fileExt);
											progressHandler.sendEmptyMessageDelayed(0, 500L);
											downloading = false;
											break;
										}
									}
								}
							}
						} catch (Exception e) {
							stop();
						}
						outFile.close();
						is.close();
					}
				}
			} catch (Exception e) {
				stop();
			}
		}

		/**
		 * Handles message 1, which is sent only after totalLength proved positive, so the divisor
		 * is non-zero; e.g. 512000 of 2048000 bytes shows "25%".
		 */
		public void updateNotification() {
			if (notification == null) {
				notificationManager = (NotificationManager) AppConfigure.getAppContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent(AppConfigure.getAppContext(),
						DownloadedActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(AppConfigure.getAppContext(), 0,
						notificationIntent, 0);
				// The notification is built once, with an auto-cancelling tap intent for
				// DownloadedActivity; later calls only replace its text and reuse that intent, and
				// the fixed id makes each update replace the same entry.
				notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());
				notification.setLatestEventInfo(AppConfigure.getAppContext(), AppConfigure
						.getAppContext().getResources().getString(R.string.app_name), downloadedLength * 100 / totalLength + "%", contentIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			} else {
				notification.setLatestEventInfo(AppConfigure.getAppContext(), AppConfigure
						.getAppContext().getResources().getString(R.string.app_name), downloadedLength * 100 / totalLength + "%", notification.contentIntent);
			}
			notificationManager.notify(this.notificationId, notification);
		}
	}
}
