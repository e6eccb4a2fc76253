package com.baidu.mobads;

import org.json.JSONObject;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobads): what a banner reports to the app.
 */
public interface AdViewListener {

	void onAdSwitch();

	void onAdShow(JSONObject info);

	void onAdReady(AdView view);

	void onAdFailed(String reason);

	void onAdClick(JSONObject info);
}
