/*
 * Posts uid to the "msg" path and parses the reply into a MsgPojo. When the server reports code 0
 * with a non-empty data list, the raw data array is saved to OtherPrefs as the notice text and the
 * new-notice flag is set before setResult runs.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.MsgPojo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class MsgProtocol extends BasePostEntityProvider<MsgPojo> {

	private Map<String, String> mParams = getBaseParams();

	public MsgProtocol(String uid, IProviderCallback<MsgPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("msg");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			MsgPojo pojo = new Gson().fromJson(response.toString(), MsgPojo.class);
			if (pojo != null) {
				if (pojo.code == 0) {
					if (pojo.data != null && pojo.data.size() > 0) {
						// The reply is parsed a second time with org.json, so the stored text is
						// the server's data array itself and does not depend on the fields MsgPojo
						// declares.
						JSONObject object = new JSONObject(response);
						String sMsgs = object.getJSONArray("data").toString();
						
						OtherPrefs.setNoticeMsg(AppConfigure.getAppContext(), sMsgs);
						OtherPrefs.setNoticeNew(AppConfigure.getAppContext(), true);
					}
				}
			}
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
