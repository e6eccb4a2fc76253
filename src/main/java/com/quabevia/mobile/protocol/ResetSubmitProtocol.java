/*
 * Completes a password reset by posting phone, uid, the code and the new password to the
 * "reset_submit" path, then handing the parsed BasePojo to setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

public class ResetSubmitProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams = getBaseParams();

	public ResetSubmitProtocol(String phone, String uid, String newPwd, String code, IProviderCallback<BasePojo> callback) {
		super(callback);
		mParams.put("phone", phone);
		mParams.put("uid", uid);
		// The new password is sent as CipherUtil.encrypt output keyed with the SysPrefs sign key,
		// read when the constructor runs, the same way the registration request sends its
		// password.
		mParams.put("new_pwd", CipherUtil.encrypt(newPwd, SysPrefs.getSignKey(AppConfigure.getAppContext())));
		mParams.put("code", code);
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("reset_submit");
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
