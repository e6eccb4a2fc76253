package com.tencent.wns.client.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.wns.client.data.PushData;

/**
 * The app's receiver for what the service forwards: pushes (PushData.toIntent's extras) and, when
 * the intent names a timer ("wns.timer.name"), a timer that went off.
 */
public abstract class PushReceiver extends BroadcastReceiver {

	public static final String EXTRA_TIMER_NAME = "wns.timer.name";
	public static final String EXTRA_TIMER_RESULT = "wns.timer.result";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// A timer intent is told apart only by carrying a timer name; every other intent is read
		// as pushes.
		String timerName = intent.getStringExtra(EXTRA_TIMER_NAME);
		if (timerName != null) {
			// A missing result extra reads as false.
			onWnsTimer(timerName, intent.getBooleanExtra(EXTRA_TIMER_RESULT, false));
		} else {
			onPushReceived(PushData.fromIntent(intent));
		}
	}

	/**
	 * Returns whether the pushes were handled.
	 */
	public abstract boolean onPushReceived(PushData[] pushes);

	public abstract void onWnsTimer(String timerName, boolean result);
}
