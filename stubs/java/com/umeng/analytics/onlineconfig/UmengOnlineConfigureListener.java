// Stand-in for the Umeng analytics SDK's online-configuration listener
// (com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener); only the member the app calls.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject json);
}
