/*
 * Places a card or flow purchase. It adds the uid, the MD5 of the password, pay type, goods id,
 * the cno and cps values and the friend uid to the common parameters, and the isFlow flag picks
 * the endpoint that receives them. Response parsing is inherited from BasePayProtocol.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.PayPojo;
import com.quabevia.mobile.util.CipherUtil;

import java.util.Map;

public class CardPayProtocol extends BasePayProtocol {
	private Map<String, String> mParams;
	private boolean isFlow = false;
	
	public CardPayProtocol(String uid, String pwd, String paytype, String goodsId, String cno, String cps, String frdUid, boolean isFlow, IProviderCallback<PayPojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		
		mParams.put("uid", uid);
		mParams.put("pwd", CipherUtil.md5(pwd));
		mParams.put("paytype", paytype);
		mParams.put("goods_id", goodsId);
		mParams.put("cno", cno);
		mParams.put("cps", cps);
		mParams.put("frd_uid", frdUid);
		this.isFlow = isFlow;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public String getURL() {
		// true sends to the flow_pay path, false to card_pay; both get the same parameter set.
		return isFlow ? HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FLOW_PAY) : 
			HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CARD_PAY);
		
	}
}
