/*
 * Keeps the current root server address and fails over between backups. init registers for remote
 * config that stores a comma-separated backup list, then requests that config through a Handler.
 * getURLPath joins the stored root with an endpoint path. swichURL, called from
 * BasePostEntityProvider.supportReconnect, probes the current root and moves to the first backup
 * that answers, using blocking HTTP calls.
 */
package com.quabevia.mobile.protocol;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.SysPrefs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLManager {
	private static String sSperator = ",";
	
	private static class InstanceHolder {
		/**
		 * Created when getInstance first touches the holder class, which the JVM initialises once.
		 */
		public static volatile HttpURLManager INSTANCE = new HttpURLManager();
	}
	
	private HttpURLManager() {
	}
	
	public void init() {
		final Context appContext = AppConfigure.getAppContext();
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			
			@Override
			public void onDataReceived(JSONObject json) {
				try {
					// Only a non-empty "backup" value replaces the stored list; a missing key or
					// an empty string leaves it unchanged.
					if (json != null && json.has("backup")) {
						String httpUrls = json.getString("backup");
						if (!TextUtils.isEmpty(httpUrls)) {
							SysPrefs.setHttpUrls(appContext, httpUrls);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
		
		// new Handler() binds to the looper of the thread calling init, so init needs a thread
		// with a looper; the listener is registered before the update is posted.
		new Handler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.updateOnlineConfig(appContext);
            }
        });
	}
	
	public String getURLPath(String path) {
		// 利用当前的地址来组合各种请求的地址
		String rootUrl = SysPrefs.getHttpUrl(AppConfigure.getAppContext());
		// A root without a trailing slash gets one, so root R and path dial give R/dial rather
		// than Rdial, and a root already ending in "/" is not doubled.
		if (!rootUrl.endsWith("/")) {
			rootUrl += "/";
		}
		
		return rootUrl + path;
	}
	
	// 如果当前地址不可用, 则切换到可用的备用地址
	public boolean swichURL() {
		// Stays true when the current root still answers, so the caller retries on the same
		// address.
		boolean flag = true;
		
		Context context = AppConfigure.getAppContext();
		String url = SysPrefs.getHttpUrl(context);
		
		if (!checkURL(url)) {
			String targetURL = null;
			String[] urls = SysPrefs.getHttpUrls(context).split(sSperator);
			// split never returns null; an empty stored list yields one empty element, which
			// checkURL rejects.
			if(urls == null || urls.length == 0) {
				return false;
			}
			
			for (String t : urls) {
				// Entries equal to the failed root are skipped; the first one in list order that
				// answers wins and is persisted.
				if(!url.equals(t) && checkURL(t)) {
					targetURL = t;
					break;
				}
			}
			
			// 地址切换之后记录
			if(TextUtils.isEmpty(targetURL)) {
				flag = false;
			}
			else {
				SysPrefs.setHttpUrl(context, targetURL);
			}
		}
		
		return flag;
	}
	
	private boolean checkURL(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		
		if (!url.endsWith("/")) {
			url += "/";
		}
		
		boolean flag = false;
		try {
			// The probe hits the root's app_test endpoint with 10-second connect and read
			// timeouts; any status other than 200, or any exception, counts as unreachable.
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "app_test").openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.connect();
			
			flag = conn.getResponseCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public static HttpURLManager getInstance() {
		return InstanceHolder.INSTANCE;
	}
}
