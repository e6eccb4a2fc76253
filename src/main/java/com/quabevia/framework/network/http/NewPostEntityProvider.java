/*
 * Runs each request on a cached pool of daemon threads shared by all providers, so send() returns
 * at once and requests can run side by side. Each attempt rechecks connectivity and calls getURL
 * and getParams afresh. Only a 200 reply's body is read. Failures are posted to the main thread
 * through a Handler and never reach the callback on the worker.
 */
package com.quabevia.framework.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 以表单(UTF-8, x-www-form-urlencoded)POST的网络请求.
 * send()在后台线程发送; 200的回复在后台线程交给onResponse(String, int), 由子类解析后调用setResult;
 * 失败时先询问supportReconnect(), 为true则重发, 否则回调onFailed. 回调都在主线程, 可以为null.
 */
public abstract class NewPostEntityProvider<T> {
	private static final String TAG = "NewPostEntityProvider";
	/**
	 * The connect waits up to 15000 ms and each read up to 30000 ms; a timeout surfaces as an
	 * IOException and is reported as ERROR_IO.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private final IProviderCallback<T> mCallback;

	public NewPostEntityProvider(IProviderCallback<T> callback) {
		mCallback = callback;
	}

	public abstract String getURL();

	public abstract Map<String, String> getParams();

	/** 请求头, null表示没有 */
	public Map<String, String> getHeaders() {
		return null;
	}

	/** 请求失败时在后台线程调用, 返回true则重新发送 */
	public boolean supportReconnect() {
		return false;
	}

	/** 在后台线程中调用, statusCode为0表示成功收到的回复 */
	public abstract void onResponse(String response, int statusCode);

	public void send() {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	/** 把结果交给回调(主线程) */
	protected void setResult(final T result) {
		if (mCallback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onSuccess(result);
			}
		});
	}

	private void execute() {
		// Loops until a body arrives or a failure is reported. There is no retry count or delay,
		// so supportReconnect alone decides when to stop, while a lost network ends the loop at
		// once with ERROR_NO_NETWORK.
		while (true) {
			if (!isNetworkAvailable()) {
				notifyFailed(IProviderCallback.ERROR_NO_NETWORK, "network unavailable", null);
				return;
			}
			int code;
			String msg;
			IOException error = null;
			String body = null;
			try {
				HttpURLConnection conn = post(getURL());
				code = conn.getResponseCode();
				msg = conn.getResponseMessage();
				// A non-200 status such as 404 leaves body null, so the attempt counts as a
				// failure with code 404 and the server's message, and error stays null.
				if (code == HttpURLConnection.HTTP_OK) {
					body = read(conn.getInputStream());
				}
				conn.disconnect();
			} catch (IOException e) {
				code = IProviderCallback.ERROR_IO;
				msg = e.toString();
				error = e;
			}
			// Returns before supportReconnect is asked, so a received body is never resent, even
			// when onResponse cannot parse it.
			if (body != null) {
				onResponse(body, 0);
				return;
			}
			NLog.i(TAG, "%s failed: %s %s", getURL(), code, msg);
			if (!supportReconnect()) {
				notifyFailed(code, msg, error);
				return;
			}
		}
	}

	private HttpURLConnection post(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		Map<String, String> params = getParams();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty string, so entries a=null and b="x y" become
				// "a=&b=x+y"; pairs follow the map's iteration order.
				String value = e.getValue() == null ? "" : e.getValue();
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		byte[] data = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		Map<String, String> headers = getHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		// This must come before getOutputStream; the length is fixed from the encoded bytes, so
		// the body goes out unchunked with that Content-Length.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// Decodes the whole body as UTF-8, whatever charset the reply declares.
		return bytes.toString("UTF-8");
	}

	private static boolean isNetworkAvailable() {
		Context context = AppConfigure.getAppContext();
		// With no app Context registered through AppConfigure, the check is skipped and the
		// request is attempted anyway.
		if (context == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private void notifyFailed(final int code, final String msg, final Object obj) {
		if (mCallback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onFailed(code, msg, obj);
			}
		});
	}
}
