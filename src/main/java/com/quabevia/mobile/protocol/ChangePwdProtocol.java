/*
 * Changes a user's password. Both the old and new password are encrypted with the stored sign key
 * rather than MD5-hashed as in the other requests. The reply is parsed into a BasePojo for
 * setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

public class ChangePwdProtocol extends BasePostEntityProvider<BasePojo> {
	private Map<String, String> mParams;
	
	public ChangePwdProtocol(String uid, String old_pwd, String new_pwd, IProviderCallback<BasePojo> callback) {
		super(callback);
		
		// The same key is read again by getHeaders when signing, so both the password fields and
		// the signature depend on SysPrefs holding a sign key.
		String key = SysPrefs.getSignKey(AppConfigure.getAppContext());
		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("old_pwd", CipherUtil.encrypt(old_pwd, key));
		mParams.put("new_pwd", CipherUtil.encrypt(new_pwd, key));
	}

	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CHANGE_PWD);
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
