/*
 * Sends a POST to the "money" path with uid and the CipherUtil.md5 result of the password added to
 * the base parameters, and parses the JSON reply into a MoneyPojo for setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.MoneyPojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

public class MoneyProtocol extends BasePostEntityProvider<MoneyPojo> {

	private Map<String, String> mParams = getBaseParams();

	public MoneyProtocol(String uid, String pwd, IProviderCallback<MoneyPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("pwd", CipherUtil.md5(pwd));
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("money");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			// A parse exception is printed and leaves setResult uncalled for this reply.
			MoneyPojo pojo = new Gson().fromJson(response.toString(), MoneyPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
