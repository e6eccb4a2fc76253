/*
 * Asks for a password-reset code by posting uid and phone to the "reset_code" path. The reply
 * becomes a BasePojo for setResult, and a parse exception is printed with no result set.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.google.gson.Gson;

import java.util.Map;

public class ResetCodeProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();

	public ResetCodeProtocol(String phone, String uid, IProviderCallback<BasePojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("phone", phone);
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("reset_code");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			BasePojo pojo = new Gson().fromJson(response.toString(), BasePojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
