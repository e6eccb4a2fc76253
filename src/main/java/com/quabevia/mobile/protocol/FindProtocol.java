/*
 * Looks up an account by phone number and verification code, sending both with the common
 * parameters, and passes the Gson-parsed FindPojo reply to setResult. Unlike most requests here,
 * it carries no uid or password.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.FindPojo;
import com.google.gson.Gson;

import java.util.Map;

public class FindProtocol extends BasePostEntityProvider<FindPojo> {
	private Map<String, String> mParams;
	
	public FindProtocol(String phone, String vcode, IProviderCallback<FindPojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		
		mParams.put("phone", phone);
		mParams.put("vcode", vcode);
	}

	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FIND);
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void onResponse(String response) {
		try {
			Gson gson = new Gson();
			// setResult is skipped when parsing throws.
			FindPojo data = gson.fromJson(response.toString(), FindPojo.class);
			setResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
