/*
 * Reacts to phone-state broadcasts by recording whether the line is off hook. When ringing arrives
 * soon after OtherPrefs.lastCheckTime, it publishes a TypeData event with value 200. It then
 * starts AutoAnswerIntentService if auto-ring is on, and stores the caller's number in
 * CallLogManager. An idle state dismisses CallScreen.
 */
package com.quabevia.mobile.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.mobile.app.CallLogManager;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.data.TypeData;
import com.quabevia.mobile.service.AutoAnswerIntentService;
import com.quabevia.mobile.view.CallScreen;

public class AutoAnswerReceiver extends BaseBroadcastReceiver {

	private static final String TAG = "AutoAnswerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		
		NLog.d(TAG, "onReceive_phoneState=%s", phoneState);
		
		// Recomputed on every broadcast, so this is true only while the latest state is off hook
		// and drops back to false on ringing or idle.
		OtherPrefs.initialized = phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK);
		
		if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			
			// For example, a check 10000 ms ago gives gapTime 10000, which passes the 15000 ms
			// limit below; a check 20000 ms ago does not, and the ringing is ignored.
			long gapTime = System.currentTimeMillis() - OtherPrefs.lastCheckTime;
			
			NLog.d(TAG, "onReceive_gapTime=%s", gapTime);
			
			// Only ringing within 15s of the last check is handled as a real incoming call
			if (gapTime <= (1000 * 15)) {
				TypeData data = new TypeData();
				data.value = 200;
				NotificationCenter.defaultCenter().publish(data);
				
				if (OtherPrefs.isAutoRing(context)) {
					Intent answerIntent = new Intent(context, AutoAnswerIntentService.class);
					context.startService(answerIntent);
				}
				
				String incomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				NLog.d(TAG, "onReceive_incomingNum=%s", incomingNum);
				
				// A missing number is stored as "-2", so incomingNumber is never left null after a
				// handled ring.
				if (incomingNum == null)
					CallLogManager.getInstance().incomingNumber = "-2";
				else
					CallLogManager.getInstance().incomingNumber = incomingNum;
			}
			
		} else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			
			CallScreen.dismiss();
			
		} else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			
			
		}
	}

}
