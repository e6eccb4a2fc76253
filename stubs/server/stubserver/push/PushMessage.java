package stubserver.push;

import com.qq.jce.wup.d;

/**
 * Stand-in for the push server (part of the local replacement server): the content of one push,
 * sent as the WUP map of utf-8 strings that the app's WNSPushReceiver reads (keys pushtype,
 * title, conent, icon, shcemaUrlAnd, sound, count, nickname; the spelling is the app's).
 * Fields left null are not put in the map.
 */
public final class PushMessage {
	public String pushType = "1";
	public String title;
	public String content;
	public String icon;
	public String schemaUrl;
	public String sound;
	public String count;
	public String nickname;

	public PushMessage() {
	}

	public PushMessage(String title, String content, String nickname) {
		this.title = title;
		this.content = content;
		this.nickname = nickname;
	}

	/** The WUP map's bytes (STMsg.b). */
	byte[] toWup() {
		d wup = new d();
		wup.a("UTF-8");
		put(wup, "pushtype", pushType);
		put(wup, "title", title);
		put(wup, "conent", content);
		put(wup, "icon", icon);
		put(wup, "shcemaUrlAnd", schemaUrl);
		put(wup, "sound", sound);
		put(wup, "count", count);
		put(wup, "nickname", nickname);
		return wup.f();
	}

	private static void put(d wup, String key, String value) {
		if (value != null) {
			wup.a(key, value);
		}
	}

	@Override
	public String toString() {
		return "push[" + pushType + "] " + title + ": " + content + " from " + nickname;
	}
}
