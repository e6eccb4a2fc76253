/*
 * Abstract receiver whose onReceive does nothing, so subclasses such as AutoAnswerReceiver supply
 * all behavior by overriding it.
 */
package com.quabevia.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
