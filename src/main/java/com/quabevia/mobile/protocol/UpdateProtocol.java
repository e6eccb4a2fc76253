/*
 * Posts uid to the "update" path and parses the JSON reply into an UpdatePojo for setResult; if
 * Gson throws, the trace is printed and setResult is not called.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.UpdatePojo;
import com.google.gson.Gson;

import java.util.Map;

public class UpdateProtocol extends BasePostEntityProvider<UpdatePojo> {

	private Map<String, String> mParams = getBaseParams();

	public UpdateProtocol(String uid, IProviderCallback<UpdatePojo> callback) {
		super(callback);
		mParams.put("uid", uid);
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("update");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			UpdatePojo pojo = new Gson().fromJson(response.toString(), UpdatePojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
