/*
 * Submits a phone binding for a user: uid, the MD5 of the password, the new phone and the
 * verification code are added to the common parameters. The reply is parsed by Gson into a
 * BasePojo and passed to setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

public class BindSubmitProtocol extends BasePostEntityProvider<BasePojo> {
	private Map<String, String> mParams;
	
	public BindSubmitProtocol(String uid, String pwd, String newPhone, String code, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("pwd", CipherUtil.md5(pwd));
		mParams.put("new_phone", newPhone);
		mParams.put("code", code);
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void onResponse(String response) {
		try {
			Gson gson = new Gson();
			// A body that fails to parse is only printed, and setResult is not called.
			BasePojo data = gson.fromJson(response.toString(), BasePojo.class);
			setResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_BIND_SUBMIT);
	}
}
