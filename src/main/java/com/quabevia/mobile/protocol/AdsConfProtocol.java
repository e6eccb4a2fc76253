/*
 * Fetches the ad and dialer-customisation configuration and caches each section in OtherPrefs as
 * JSON text, preloading images for the sections that carry image fields. The request sends the
 * stored ad etag. A fresh etag is saved only after every section has been stored, so a missing key
 * part way leaves the old etag and the next request asks again.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.FindPojo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsConfProtocol extends BasePostEntityProvider<FindPojo> {
	private Map<String, String> mParams;
	
	public AdsConfProtocol(IProviderCallback<FindPojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		// The etag is read once, at construction, so it is the value stored when this object was
		// built.
		mParams.put("etag", OtherPrefs.getAdEtag(AppConfigure.getAppContext()));
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Only code 0 changes anything, and this method never calls setResult.
			if (json.getInt("code") == 0) {
				// 广告通栏
				JSONObject objAds = json.getJSONObject("ads");
				OtherPrefs.setAds(AppConfigure.getAppContext(), objAds.toString());	
				ADManager.getInstance().preloadImages(objAds);

				// 发现
				JSONArray objDiscoveryConf = json.getJSONArray("discovery_conf");
				OtherPrefs.setDiscovery(AppConfigure.getAppContext(), objDiscoveryConf.toString());							
				ADManager.getInstance().preloadImagesFromArray(objDiscoveryConf, "icon");	
				
				// 拨号盘背景图
				JSONArray objKeyBgs = json.getJSONArray("keybg");
				OtherPrefs.setConfKeyBg(AppConfigure.getAppContext(), objKeyBgs.toString());				
				ADManager.getInstance().preloadImagesFromArray(objKeyBgs, "thumb");	
				
				// 拨号盘按键音
				JSONArray objKeyVoice = json.getJSONArray("keyvoice");
				OtherPrefs.setConfKeyVoice(AppConfigure.getAppContext(), objKeyVoice.toString());				
				
				// 记录etag
				String etag = json.getString("etag");				
				OtherPrefs.setAdEtag(AppConfigure.getAppContext(), etag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_ADS_CONF);
	}
}
