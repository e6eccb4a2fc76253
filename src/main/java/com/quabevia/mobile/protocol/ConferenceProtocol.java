/*
 * Sends a conference-call event (create, invite, kick, mute, unmute, list or end) for a callee,
 * with the uid and the MD5 of the password. The event is kept so the reply can be parsed to match
 * it. A list reply is mapped in full by Gson, while other events keep only code and msg.
 */
package com.quabevia.mobile.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.ConferencePojo;
import com.quabevia.mobile.util.CipherUtil;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class ConferenceProtocol extends BasePostEntityProvider<ConferencePojo> {
	public enum EventType {
		create,
		invite,
		kick,
		mute,
		unmute,
		list,
		end
	}

	private Map<String, String> mParams;
	private EventType mEvent;

	public ConferenceProtocol(String uid, String pwd, EventType event, String callee, IProviderCallback<ConferencePojo> callback) {
		super(callback);
		
		mParams = getBaseParams();
		
		mParams.put("uid", uid);
		mParams.put("pwd", CipherUtil.md5(pwd));
		// Enum toString gives the constant name, so the server receives lowercase strings such as
		// "kick".
		mParams.put("event", event.toString());
		mParams.put("callee", callee);
		
		mEvent = event;
	}

	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CONFERENCE);
	}
	
	public EventType getEventType() {
		return mEvent;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public void onResponse(String response) {
		try {
			if (mEvent == EventType.list) {
				Gson gson = new Gson();
				ConferencePojo data = gson.fromJson(response.toString(), ConferencePojo.class);
				setResult(data);
			}
			else {
				// 转化为POJO
				ConferencePojo data = new ConferencePojo();
				// Only code and msg are copied; a missing key throws, and then no result is set.
				JSONObject json = new JSONObject(response);
				data.code = json.getInt("code");
				data.msg = json.getString("msg");
				setResult(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
