/*
 * Handles the reply to a hang-up request sent by CallingController, closing the wait activity, if
 * still attached, in each outcome and ending the recallhu analytics event with the reply code or a
 * fail, cancel or null reason.
 */
package com.quabevia.mobile.activity;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.BasePojo;

class HangupCallback implements IProviderCallback {

    final CallingController controller;

    HangupCallback(CallingController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(Object result) {
        handleHangupResult((BasePojo) result);
    }

    @Override
    public void onFailed(int errorCode, String message, Object response) {
        if (controller.activity == null) return; // 界面已关闭
        if (errorCode == -6) {
            controller.activity.showToastRes(R.string.net_error);
        } else {
            controller.activity.showToastRes(R.string.net_request_err);
        }
        controller.activity.finish();
        AnalyticsEvents.endEvent("recallhu", "fail");
    }

    @Override
    public void onCancel() {
        // destroyCall nulls the controller's activity, so a cancel arriving after the screen is
        // gone is ignored.
        if (controller.activity == null) return;
        controller.activity.showToastRes(R.string.tip_httpcancel);
        controller.activity.finish();
        AnalyticsEvents.endEvent("recallhu", "cancel");
    }

    public void handleHangupResult(BasePojo pojo) {
        // The activity finishes before analytics so the screen closes even when the pojo is null.
        if (controller.activity != null) controller.activity.finish();
        if (pojo == null) {
            AnalyticsEvents.endEvent("recallhu", "null");
        } else {
            AnalyticsEvents.onEventInt("recallhu", pojo.code);
        }
    }
}
