/*
 * Builds a payment request on BasePayProtocol: the constructor adds uid, cno, cps, frd_uid and the
 * CipherUtil.md5 result of the password to the base parameters, and getURL chooses the target path
 * from isFlow.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.PayPojo;
import com.quabevia.mobile.util.CipherUtil;

import java.util.Map;

public class YXPayProtocol extends BasePayProtocol {

	private Map<String, String> mParams = getBaseParams();
	private boolean isFlow;

	public YXPayProtocol(String uid, String pwd, String cno, String cps, String frdUid, boolean isFlow, IProviderCallback<PayPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("cno", cno);
		mParams.put("cps", cps);
		mParams.put("pwd", CipherUtil.md5(pwd));
		mParams.put("frd_uid", frdUid);

		this.isFlow = isFlow;
	}
	
	@Override
	public String getURL() {
		// true selects the "flow_pay" path and false the "yx_pay" path; the parameters are the
		// same either way.
		if(isFlow){
			return HttpURLManager.getInstance().getURLPath("flow_pay");
		}else{
			return HttpURLManager.getInstance().getURLPath("yx_pay");
		}
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

}
