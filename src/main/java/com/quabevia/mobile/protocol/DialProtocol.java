/*
 * Starts a call to a callee through the server. It sends uid, the MD5 of the password, the display
 * and fast flags as "1" or "0", and a location string with the common parameters. The reply is
 * parsed into a DialPojo for setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.DialPojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

public class DialProtocol extends BasePostEntityProvider<DialPojo> {
	private Map<String, String> mParams;
	
	public DialProtocol(String uid, String pwd, String callee, boolean display, boolean fast, String location, IProviderCallback<DialPojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		
		mParams.put("uid", uid);
		mParams.put("pwd", CipherUtil.md5(pwd));
		mParams.put("callee", callee);
		mParams.put("display", String.valueOf(display ? "1" : "0"));
		mParams.put("fast", String.valueOf(fast ? "1" : "0"));
		mParams.put("location",location);
	}

	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_DIAL);
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void onResponse(String response) {
		try {
			Gson gson = new Gson();
			// A parse failure is printed and no result is set.
			DialPojo data = gson.fromJson(response.toString(), DialPojo.class);
			setResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
