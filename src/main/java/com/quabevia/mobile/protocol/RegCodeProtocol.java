/*
 * Requests a registration code: the phone number is added to the base parameters and posted to the
 * "reg_code" path. The reply is read into a plain BasePojo, so only the fields that class declares
 * reach setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.google.gson.Gson;

import java.util.Map;

public class RegCodeProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();

	public RegCodeProtocol(String phone, IProviderCallback<BasePojo> callback) {
		super(callback);
		mParams.put("phone", phone);
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("reg_code");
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
