package com.quabevia.mobile.activity;

import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.NetworkSpeedTest;

/**
 * Routes speed-test results for CallWaitActivity.
 */
class SpeedTestCallback implements NetworkSpeedTest.OnNetworkSpeetTestCallback {

    final CallWaitActivity activity;

    SpeedTestCallback(CallWaitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallback(int testId, boolean isSuccess) {
        NLog.d("test", "---------counter=%1$s; isOK=%2$s", testId, isSuccess);
        // Test id 1 decides whether the call controller starts at all. Every other id only updates
        // the status text.
        if (testId == 1) {
            if (isSuccess) { //测速成功
                activity.startCallController();
            } else { //测速失败
                activity.onSpeedTestFailed();
                AnalyticsEvents.onEvent("decallc");
            }
        } else {
            // A later test only updates the status: while it passes, the ring or success text as
            // the call stands; when it fails, the slow-network tip.
            activity.phoneText.setText(isSuccess ? (activity.callController.isRinging() ? R.string.call_ring : R.string.call_success) : R.string.tip_speed);
        }
    }
}
