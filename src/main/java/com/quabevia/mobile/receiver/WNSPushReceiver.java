/*
 * Receives WNS push batches, turns each push payload into a PushInfo through parsePushInfo, and
 * shows it as a system notification. Null pushes are skipped. A payload that fails to parse still
 * produces a notification titled "empty push". Every notification uses id 0, so each one replaces
 * the one shown before it.
 */
package com.quabevia.mobile.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.quabevia.mobile.R;
import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.d;
import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.ipc.PushReceiver;
import com.tencent.wns.client.log.WnsClientLog;

public class WNSPushReceiver extends PushReceiver {

	private static final String TAG = "WNSPushReceiver";

	/**
	 * Key names that parsePushInfo hands to the reader, one per PushInfo field; CHARSET is set on
	 * the reader before the payload is given to it.
	 */
	private static final String CHARSET = "utf-8";
    private static final String PUSH_TYPE_KEY = "pushtype";
    private static final String TITLE_KEY = "title";
    private static final String CONTENT_KEY = "conent";
    private static final String ICON_KEY = "icon";
    private static final String SCHEMA_URL_KEY = "shcemaUrlAnd";
    private static final String SOUND_KEY = "sound";
    private static final String COUNT_KEY = "count";
    private static final String NICKNAME_KEY = "nickname";
    
    
	
	@Override
	public boolean onPushReceived(PushData[] datas) {
		
        // An ObjectCreateException ends the whole loop, so pushes after the failing one in the
        // same batch are not shown; the method still returns true.
        try {
            // process push one by one

            for (PushData push : datas) {
                if (push == null) {
                    continue;
                }

                // push content
                WnsClientLog.i(TAG, "receive push , push.time=" + push.getTime() + ", push.buff=" + push.getData());

                d reader = new d();
                reader.a(CHARSET);
                reader.a(push.getData());
                
                PushInfo pushInfo = parsePushInfo(reader);
                
                
                WnsClientLog.i(TAG, "receive business push=" + pushInfo);

    			// In this fallback, content and nickname stay null, so the text built below reads
    			// "null from null".
    			if (pushInfo == null) {
    				pushInfo = new PushInfo();
    				pushInfo.title = "empty push";
    			}

				Notification notification = null;
				// Notification.Builder.build() first appears in API 16, so older devices fall back to the
				// deprecated constructor.
				if (Build.VERSION.SDK_INT >= 16) {
					notification = new Notification.Builder(Global.getContext())
							.setContentTitle(pushInfo.title)
							.setContentText(pushInfo.content + " from " + pushInfo.nickname)
							.setSmallIcon(R.drawable.ic_launcher)
							.build();
				} else {
					notification = new Notification(R.drawable.ic_launcher, pushInfo.content + " from " + pushInfo.nickname, System.currentTimeMillis());
				}

    			NotificationManager nm = (NotificationManager)Global.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    			// Fixed id 0 means a second push in the same batch overwrites the first, so only
    			// the last one stays visible.
    			nm.notify(0, notification);
    		}
            

        } catch (ObjectCreateException e) {
            return true;
        }
		
		
		// True is returned on both the normal path and the exception path.
		return true;
	}

	/**
	 * Timer results are ignored.
	 */
	@Override
	public void onWnsTimer(String timerName, boolean result) {

	}

	/**
	 * Holds the values read from one push; toString feeds the log line in onPushReceived.
	 */
	private static class PushInfo {
    	private int pushType;	//推送类型
        private String title;
        private String content;
        private String iconUrl;
        /**安卓跳转schema*/
        private String schemaUrlAnd;
        private String sound;
        /**推送数量*/
        private String count;
        private String nickname;
        private String action;
        @Override
        public String toString() {
            return "PushInfo [pushtype=" + pushType + ", iconUrl=" + iconUrl + ", title=" + title + ", content="
                    + content + ", sound=" + sound + ", schemaUrlAnd=" + schemaUrlAnd + ", action=" + action
                    + ", count=" + count + ", nickname=" + nickname + "]";
        }
        
        

    }
	
	/**
	 * Returns null when the pushtype entry is missing or is not an integer, such as "abc".
	 * Otherwise it copies the remaining entries into a new PushInfo, casting each to String.
	 */
	private PushInfo parsePushInfo(d reader) {
        String pushType = null;
        pushType = (String)reader.d(PUSH_TYPE_KEY);
        if (pushType == null) {
            return null;
        }
        PushInfo pushInfo = new PushInfo();
        try {
            // Checked before any other field is read, so a bad pushtype discards the whole push
            // and onPushReceived falls back to "empty push".
            pushInfo.pushType = Integer.parseInt(pushType);
        } catch (NumberFormatException e) {
            return null;
        }
        pushInfo.title = (String)reader.d(TITLE_KEY);
        pushInfo.content = (String)reader.d(CONTENT_KEY);
        pushInfo.iconUrl = (String)reader.d(ICON_KEY);
        pushInfo.schemaUrlAnd = (String)reader.d(SCHEMA_URL_KEY);
        pushInfo.sound = (String)reader.d(SOUND_KEY);
        pushInfo.count = (String)reader.d(COUNT_KEY);
        pushInfo.nickname = (String)reader.d(NICKNAME_KEY);

        return pushInfo;
    }
	
	

}
