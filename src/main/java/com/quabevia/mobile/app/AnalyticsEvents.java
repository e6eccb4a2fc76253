/*
 * Records app analytics through the Umeng MobclickAgent using the string event ids declared below.
 * onEvent and onEventWithValue report at once. Timed events work in pairs: beginEvent stores a
 * start record keyed by id, and endEvent later reports that record with its elapsed time. The
 * pending records sit in one static map shared by every caller, so for any id a begin must come
 * before its end.
 */
package com.quabevia.mobile.app;

import com.quabevia.framework.app.AppConfigure;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvents {

	/**
	 * Callers pass these constants as eventId. The string values are the ids the analytics service
	 * receives, so renaming a field is harmless but editing a string changes the reported id.
	 */
	public static final String bdlEvent = "bdl";
	public static final String mglEvent = "mgl";
	public static final String aclEvent = "acl";
	public static final String mogoEvent = "mogo";
	public static final String adEvent = "ad";
	public static final String wallEvent = "wall";
	public static final String discoveryEvent = "discovery";

	public static final String decallFirstEvent = "decall1" ;
	public static final String decallCancelEvent = "decallc";
	public static final String decallSecondEvent= "decall2";
	public static final String decallTimeoutEvent = "decallt";

	public static final String decallThirdEvent = "decall3";
	public static final String decallFourthEvent = "decall4";
	public static final String decallFifthEvent= "decall5";

	public static final String rechargeFirstEvent = "recharge1";
	public static final String rechargeSecondEvent = "recharge2";
	public static final String rechargeThirdEvent = "recharge3";
	public static final String rechargeEvent = "recharge";

	public static final String flowFirstEvent = "flow1";
	public static final String flowSecondEvent = "flow2";
	public static final String flowThirdEvent = "flow3";
	public static final String flowEvent = "flow";

	public static final String failEvent = "fail";
	public static final String cancelEvent = "cancel";

	public static final String nullEvent = "null";
	public static final String normalEvent = "normal";
	public static final String hostEvent = "host831";
	public static final String updateEvent = "update8";
	public static final String networkSwitchEvent = "3g_4g";
	public static final String wifiToggleEvent = "wifi_toggle";
	public static final String autoAnswerEvent = "autoasw";
	public static final String blackScreenEvent = "blscreen";
	public static final String displayEvent = "display";
	public static final String waitRingEvent = "waitring";
	public static final String keyRingEvent = "keyring";
	public static final String localAreaEvent = "localarea";
	public static final String explainEvent = "explaincz";
	public static final String recallEvent = "recall";
	public static final String ringEvent = "ring";
	public static final String recallHuEvent = "recallhu";
	public static final String callLineEvent = "calline";
	public static final String moneyEvent = "money";
	public static final String loginEvent = "login8";

	public static final String  pwdFindEvent  = "pwdfind";
	public static final String  pwdCodeEvent  = "pwdcode";
	public static final String  pwdSetEvent = "pwdset";
	public static final String  bindCodeEvent ="bindcode";
	public static final String  bindEvent ="bind8";
	public static final String  registEvent = "regist8";
	public static final String  registCodeEvent  = "registcode";
	public static final String  conferenceEvent  = "conference8";
	public static final String	qqlEvent = "qql";

	/**
	 * Configures the agent: sets app key and channel, turns debug logging off, turns encrypted
	 * upload on, and switches off the agent's automatic activity duration tracking.
	 */
	public static void initAnalytics(){
		AnalyticsConfig.setAppkey("YOUR_UMENG_APPKEY");
		AnalyticsConfig.setChannel("1723");
		MobclickAgent.setDebugMode(false);
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.openActivityDurationTrack(false);
	}

	public static void onEvent(String eventId){
		MobclickAgent.onEvent(AppConfigure.getAppContext(), eventId);
	}

	/**
	 * The value becomes text through String.valueOf, so a null value is sent as the string "null"
	 * rather than throwing.
	 */
	public static void onEventWithValue(String eventId, Object value){
		MobclickAgent.onEvent(AppConfigure.getAppContext(), eventId, String.valueOf(value));
	}

	/**
	 * Only starts a timed event with no type; nothing is reported until endEvent or onEventInt is
	 * called with the same id.
	 */
	public static void onEventSimple(String eventId){
		beginEvent(eventId, null);
	}

	/**
	 * Storing under an id that is already pending replaces the earlier record, so only the latest
	 * start time is measured.
	 */
	public static void beginEvent(String eventId, String type){
		EventRecord er = new EventRecord();
		er.type = type;
		er.startTime = System.currentTimeMillis();

		pendingEvents.put(eventId, er);
	}

	/**
	 * Ends a timed event with a numeric result, for example 3 reported as result "3".
	 */
	public static void onEventInt(String eventId, int result){
		endEvent(eventId, String.valueOf(result));
	}

	/**
	 * If no begin was recorded for this id the call does nothing. Otherwise it reports the
	 * record's fields with the elapsed milliseconds as the event value, then removes the record,
	 * so a second end for the same id is ignored.
	 */
	public static void endEvent(String eventId, String result){
		EventRecord er = pendingEvents.get(eventId);

		if (er != null) {
			er.result = result;
			long duration = System.currentTimeMillis() - er.startTime;
			// Caps the measurement at 20000 ms, so neither the reported value nor the seconds
			// label ever goes past 20 seconds; the cap also keeps the int cast below lossless.
			if (duration > 20000) {
				duration=20000;
			}

			// Rounds up to whole seconds: 4200 ms gives 4.2, ceiling 5, label "5s"; 20000 ms gives
			// "20s"; 0 ms gives "0s".
			er.duration = String.valueOf(((int)Math.ceil(duration/1000d))) + "s";
			MobclickAgent.onEventValue(AppConfigure.getAppContext(), eventId, er.toMap(), (int) duration);
			pendingEvents.remove(eventId);
		}
	}

	/**
	 * Starts waiting for endEvent, keyed by event id, held in a plain HashMap that every static
	 * call shares.
	 */
	private static Map<String, EventRecord> pendingEvents = new HashMap<String, EventRecord>();

	private static class EventRecord{

		public long startTime;
		public String type;
		public String duration;
		public String result;
		public String other;

		/**
		 * Copies only the non-null fields, so a record begun through onEventSimple carries no
		 * "type" key.
		 */
		public HashMap<String, String> toMap(){
			HashMap<String, String> map = new HashMap<String, String>();
			if (type != null) map.put("type", type);
			if (duration != null) map.put("duration", duration);
			if (result != null) map.put("result", result);
			if (other != null) map.put("other", other);
			return map;
		}
	}
}
