/*
 * Builds and answers a login POST: the constructor adds phone, uid, the CipherUtil.md5 result of
 * the password, vcode and location to the base parameters, getURL resolves the "new_login" path
 * through HttpURLManager, and onResponse turns the JSON reply into a LoginPojo for setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.LoginPojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

public class LoginProtocol extends BasePostEntityProvider<LoginPojo> {

	/**
	 * The field initializer runs after super(callback) returns, so the base parameters are in
	 * place before the constructor adds its entries.
	 */
	private Map<String, String> mParams = getBaseParams();

	public LoginProtocol(String phone, String uid, String pwd, String vcode, String location, IProviderCallback<LoginPojo> callback) {
		super(callback);
		mParams.put("phone", phone);
		mParams.put("uid", uid);
		mParams.put("pwd", CipherUtil.md5(pwd));
		mParams.put("vcode", vcode);
		mParams.put("location", location);
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("new_login");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			// If Gson throws, the trace is printed and setResult is not called for this reply.
			LoginPojo pojo = new Gson().fromJson(response.toString(), LoginPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
