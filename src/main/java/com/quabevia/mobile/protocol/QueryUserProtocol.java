/*
 * Posts an account value under "acct" to the "query_user" path and parses the JSON reply into a
 * QueryUserPojo for setResult; a parse exception is printed and leaves setResult uncalled.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.QueryUserPojo;
import com.google.gson.Gson;

import java.util.Map;

public class QueryUserProtocol extends BasePostEntityProvider<QueryUserPojo> {

	private Map<String, String> mParams = getBaseParams();

	public QueryUserProtocol(String acct, IProviderCallback<QueryUserPojo> callback) {
		super(callback);
		mParams.put("acct", acct);
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("query_user");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			QueryUserPojo pojo = new Gson().fromJson(response.toString(), QueryUserPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
