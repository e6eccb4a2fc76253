/*
 * Fetches service messages newer than lasttime and copies them into the local server-message
 * table. On a code 0 reply, onResponse records the query time and the server's lasttime in
 * OtherPrefs. It then walks the raw "service_msg" array and inserts rows at
 * DbContract.SERVER_MSG_URI tagged with the current uid. setResult gets the pojo whether or not
 * that walk succeeds.
 */
package com.quabevia.mobile.protocol;

import android.content.ContentValues;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.db.DbContract;
import com.quabevia.mobile.protocol.pojo.ServiceMsgPojo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMsgProtocol extends BasePostEntityProvider<ServiceMsgPojo> {

	private Map<String, String> mParams = getBaseParams();

	public ServiceMsgProtocol(String uid, String lasttime, IProviderCallback<ServiceMsgPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("lasttime", lasttime);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath("service_msg");
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		// The Gson parse sits outside the try block, so a malformed body throws out of onResponse
		// instead of being printed.
		ServiceMsgPojo pojo = new Gson().fromJson(response.toString(), ServiceMsgPojo.class);
		if (pojo != null) {
			try {
				if (pojo.code == 0) {
					
					// Both prefs are written on every code 0 reply, even when the message list is
					// empty.
					OtherPrefs.setServerMsgQueryTime(AppConfigure.getAppContext(), System.currentTimeMillis());
					OtherPrefs.setServerMsgLastTime(AppConfigure.getAppContext(), pojo.lasttime);
					
					if (pojo.service_msg != null && pojo.service_msg.size() > 0) {
						
						OtherPrefs.setNoticeNew(AppConfigure.getAppContext(), true);
				
						JSONObject object = new JSONObject(response);
						JSONArray array = object.getJSONArray("service_msg");
					
						String uid = UserPrefs.getUid(AppConfigure.getAppContext());
						SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					
						// An exception on any message, such as a missing key or a time not
						// matching the pattern, ends the whole loop; rows inserted before it stay
						// in the table.
						for (int i = 0, len = array.length(); i < len; i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							String time = jsonObject.getString("time");
							String type = jsonObject.getString("type");
							
							JSONObject body = jsonObject.getJSONObject("body");
							if (!body.isNull("news")) {
								JSONArray arr = body.getJSONArray("news");
								int slen = arr.length();
								// Each news entry becomes its own row: a message with three news
								// items gives three rows, and only the first row gets date2.
								for (int j = 0; j < slen; j++) {

									JSONObject o2 = arr.getJSONObject(j);
									ContentValues cv = new ContentValues();
									// Only the first news item of a message carries the server time
									if (time != null) {
										cv.put("date2", d.parse(time).getTime());
										time = null;
									}
									cv.put("type", type);
									cv.put("accountid", uid);
									// date holds the local insert time, while date2 holds the
									// server time parsed with the yyyy-MM-dd HH:mm:ss pattern.
									cv.put("date", System.currentTimeMillis());
									cv.put("title", o2.getString("title"));
									cv.put("describe", o2.getString("des"));
									cv.put("actionurl", o2.getString("url"));
									cv.put("imgurl", o2.getString("img_url"));
									
									AppConfigure.getAppContext().getContentResolver().insert(DbContract.SERVER_MSG_URI, cv);
								}
							}else {
								ContentValues cv = new ContentValues();
								cv.put("type", type);
								cv.put("date2", d.parse(time).getTime());
								cv.put("accountid", uid);
								cv.put("date", System.currentTimeMillis());
								cv.put("describe", body.getString("msg"));
		
								AppConfigure.getAppContext().getContentResolver().insert(DbContract.SERVER_MSG_URI, cv);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setResult(pojo);
	}

}
