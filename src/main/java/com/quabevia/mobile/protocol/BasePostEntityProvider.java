/*
 * Base for the app's POST requests: it supplies the common parameters and signs each request with
 * headers built from those parameters and a stored sign key. On connection failure it can ask
 * HttpURLManager to switch to a backup server. Subclasses fill their map from getBaseParams in the
 * constructor and implement the one-argument onResponse, reached only for status code 0.
 */
package com.quabevia.mobile.protocol;

import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.util.CipherUtil;
import com.quabevia.mobile.util.RequestParamsUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePostEntityProvider<T> extends NewPostEntityProvider<T> {
	/**
	 * Counts attempts from 1 per request object; with sMaxCounter at 3, supportReconnect asks for
	 * a switch on calls one and two (1<3, 2<3) and returns false from the third on.
	 */
	private int mCurReconn = 1;
	private static int sMaxCounter = 3;
	
	public BasePostEntityProvider(IProviderCallback<T> callback) {
		super(callback);
	}

	@Override
	public void onResponse(String response, int statusCode) {
		if (statusCode == 0) {
			onResponse(response);
		}
	}
	
	protected Map<String, String> getBaseParams() {
		return RequestParamsUtil.buildCommonParams(AppConfigure.getAppContext());
	}
		
	@Override
	public Map<String, String> getHeaders() {
		if (!supportHeaders()) {
			return null;
		}
		
		String signKey = SysPrefs.getSignKey(AppConfigure.getAppContext());
		// The signature covers exactly the map getParams returns, so parameters must be complete
		// before headers are built.
		String signString = RequestParamsUtil.buildSignString(getParams(), signKey);
		
		Map<String, String> headers = new HashMap<String, String>();
		
		// 公有签名
		headers.put("sign", CipherUtil.md5(signString));

		// 私用签名
		String url = getURL();
		// Only URLs containing the login path get the extra "crc" header, which encrypts the same
		// sign string with the sign key.
		if(!TextUtils.isEmpty(url) && url.contains(HttpURLConfig.PATH_NEW_LOGIN)) {
			headers.put("crc", CipherUtil.encrypt(signString, signKey));
		}
		return headers;
	}

	@Override
	public boolean supportReconnect() {
		if (mCurReconn++ < sMaxCounter) {
			return HttpURLManager.getInstance().swichURL();
		}
		
		return false;
	}

	public abstract void onResponse(String response);

	protected boolean supportHeaders() {
		return true;
	}
}
