/*
 * Asks the server to hang up the call identified by callid, sending only that id with the common
 * parameters. The reply is parsed by Gson into a BasePojo and passed to setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.google.gson.Gson;

import java.util.Map;

public class HangupProtocol extends BasePostEntityProvider<BasePojo> {
	private Map<String, String> mParams;
	
	public HangupProtocol(String callid, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		
		// No user credentials are added, so the callid alone names the call.
		mParams.put("callid", callid);
	}

	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_HANGUP);
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void onResponse(String response) {
		try {
			Gson gson = new Gson();
			BasePojo data = gson.fromJson(response.toString(), BasePojo.class);
			setResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
