/*
 * Shared base for payment requests: any response body is parsed by Gson into a PayPojo and handed
 * to setResult, while subclasses supply the URL and parameters.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.PayPojo;
import com.google.gson.Gson;

abstract class BasePayProtocol extends BasePostEntityProvider<PayPojo> {
	public BasePayProtocol(IProviderCallback<PayPojo> callback) {
		super(callback);
	}

	public void onResponse(String response) {
		try {
			Gson gson = new Gson();
			// If parsing throws, the exception is only printed and no result is set.
			PayPojo data = gson.fromJson(response.toString(), PayPojo.class);
			setResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
