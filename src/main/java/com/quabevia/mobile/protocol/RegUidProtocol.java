/*
 * Registers a user by posting phone, invite, aid and the password to the "reg_uid" path, then
 * passing the parsed RegUidPojo to setResult.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.protocol.pojo.RegUidPojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

public class RegUidProtocol extends BasePostEntityProvider<RegUidPojo> {

	private Map<String, String> mParams = getBaseParams();

	public RegUidProtocol(String phone, String pwd, String invite, String aid,
			IProviderCallback<RegUidPojo> callback) {
		super(callback);
		mParams.put("phone", phone);
		mParams.put("invite", invite);
		mParams.put("aid", aid);
		// The password goes through CipherUtil.encrypt keyed with the sign key from SysPrefs, not
		// the md5 call the login request uses. The key is read when the constructor runs.
		mParams.put("pwd", CipherUtil.encrypt(pwd, SysPrefs.getSignKey(AppConfigure.getAppContext())));
	}
	
	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("reg_uid");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			RegUidPojo pojo = new Gson().fromJson(response.toString(), RegUidPojo.class);
			setResult(pojo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
