/*
 * Runs one download check against the URL stored in OtherPrefs and reports pass or fail to a
 * listener. startTest starts two threads. One passes doTest's result to finishTest, and the other
 * sleeps mTimeout and then reports failure. finishTest posts the outcome through mHandler, so the
 * listener runs on the handler's thread rather than on a worker thread.
 */
package com.quabevia.mobile.protocol;

import android.os.Handler;
import android.os.Message;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.OtherPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class NetworkSpeedMgmt {

	public interface OnNetworkSpeedTestListener {
		void onTestListener(boolean success);
	}
	
	OnNetworkSpeedTestListener mListener;
	/**
	 * This value is the watchdog delay in milliseconds; if the preference is missing or not a
	 * number, parseInt throws and the default of 3000 is used.
	 */
	int mTimeout;
	
	NetworkSpeedMgmt(OnNetworkSpeedTestListener l) {
		mListener = l;		
		try {
			mTimeout = Integer.parseInt(OtherPrefs.getDialTestTimeout(AppConfigure.getAppContext()));
		} catch (Exception e) {
			e.printStackTrace();
			mTimeout = 3000;
		}		
	}
	
	private static final int MSG_SPEED_OK = 1;
	private static final int MSG_SPEED_FAIL = 2;
	
	/**
	 * Connect and read each get this limit, so a download can outlast mTimeout. For example, with
	 * mTimeout at 3000 and a 5000 ms download, failure is reported at 3000 ms and the download's
	 * later result is dropped.
	 */
	private static final int MAX_TIMEOUT = 15000;
	
	private boolean mIsFinished;

	public void startTest() {
		mIsFinished = false;
		new Thread() {
			public void run() {
				finishTest(doTest());
			}
		}.start();
		
		// Watchdog: reports failure if the download has not finished within mTimeout
		new Thread() {
			public void run() {
				try {
		    		Thread.sleep(mTimeout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finishTest(false);
			}
		}.start();
	}
	
	/**
	 * A call made after mIsFinished is set sends nothing, so the two threads yield one listener
	 * callback between them.
	 */
	final void finishTest(boolean ok) {
		if (!mIsFinished) {
			mIsFinished = true;
			mHandler.sendEmptyMessage(ok?MSG_SPEED_OK:MSG_SPEED_FAIL);
		}
	}
	
	/**
	 * The check returns true only when the server answers 200 and the body yields at least one
	 * byte; any other status, an empty body or an exception gives false.
	 */
	final boolean doTest() {
		InputStream in = null;
		HttpURLConnection urlc = null;
		try {
			String sUrl = OtherPrefs.getDialTestUrl(AppConfigure.getAppContext());
	    	URL url = new URL(sUrl);
	    	urlc = (HttpURLConnection)url.openConnection();
	    	urlc.setDoInput(true);
	    	urlc.setDoOutput(false);
	    	urlc.setUseCaches(false);
	    	urlc.setConnectTimeout(MAX_TIMEOUT);
	    	urlc.setReadTimeout(MAX_TIMEOUT);
	        urlc.setRequestProperty("Connection", "close");
	    	urlc.setRequestMethod("GET");
	    	
	    	if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            in = urlc.getInputStream();
	            byte[] buffer = new byte[2048];
        		int len;
        		long bytesRead = 0;
        		while ((len = in.read(buffer, 0, buffer.length)) != -1) {
        			bytesRead += len;
        		}
        		
        		return bytesRead > 0;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (urlc != null) {
					urlc.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * The no-argument Handler constructor binds the handler to the Looper of the thread that
	 * builds this object.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SPEED_OK:
				if (mListener != null) {
					mListener.onTestListener(true);
				}
				break;
			case MSG_SPEED_FAIL:
				if (mListener != null) {
					mListener.onTestListener(false);
				}
				break;
			}
		}
		
	};

}
