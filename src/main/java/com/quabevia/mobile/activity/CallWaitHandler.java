/*
 * Drives the call-wait screen from delayed messages: what 546 starts the second wave pulse, 819
 * the third, 101 closes the activity, and any other value is ignored.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;

class CallWaitHandler extends Handler {

    final CallWaitActivity activity;

    CallWaitHandler(CallWaitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 546) {
            activity.wave2.startAnimation(activity.pulse2);
        } else if (msg.what == 819) {
            activity.wave3.startAnimation(activity.pulse3);
        } else if (msg.what == 101) {
            activity.finish();
        }
    }
}
