/*
 * Handles the server reply to the callback dial request for a CallingController. Failures and
 * cancels show a status text on the wait activity and end the recall analytics event, and a
 * failure or null reply also reports the configured HTTP host. A reply with code 0 arms the
 * controller for the call, while other codes show the server message or a generic server error.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.data.CountData;
import com.quabevia.mobile.data.TypeData;
import com.quabevia.mobile.protocol.pojo.DialPojo;

class DialCallback implements IProviderCallback {

    final CallingController controller;

    DialCallback(CallingController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(Object result) {
        handleDialResult((DialPojo) result);
    }

    @Override
    public void onFailed(int errorCode, String message, Object response) {
        if (errorCode == -6) {
            controller.activity.showStatusResource(R.string.net_error);
        } else {
            controller.activity.showStatusResource(R.string.net_request_err);
        }
        AnalyticsEvents.endEvent("recall", "fail");
        String httpUrl = com.quabevia.mobile.app.SysPrefs.getHttpUrl(AppConfigure.getAppContext());
        // The reported value drops the first seven characters of the configured URL and everything
        // from its last dot on.
        AnalyticsEvents.onEventWithValue("host831", httpUrl.substring(7, httpUrl.lastIndexOf(".")));
    }

    @Override
    public void onCancel() {
        controller.activity.showStatusResource(R.string.tip_httpcancel);
        AnalyticsEvents.endEvent("recall", "cancel");
    }

    public void handleDialResult(DialPojo pojo) {
        if (pojo == null) {
            String httpUrl = com.quabevia.mobile.app.SysPrefs.getHttpUrl(AppConfigure.getAppContext());
            AnalyticsEvents.onEventWithValue("host831", httpUrl.substring(7, httpUrl.lastIndexOf(".")));
            controller.activity.showStatusResource(R.string.net_request_err);
        } else {
            AnalyticsEvents.onEventInt("recall", pojo.code);
            // The server message is shown in the state text for every non-null reply, whatever its
            // code.
            controller.stateText.setText(pojo.msg);
            if (pojo.code == 0) {
                controller.callId = pojo.callid; // 挂断时需要
                controller.switchToRecallView();

                //初始化通话控制，监听通话状态
                NotificationCenter.defaultCenter().subscriber(TypeData.class, controller);
                //每次拨打都更新时间
                OtherPrefs.lastCheckTime = System.currentTimeMillis();
                //每次拨打都检测次数
                NotificationCenter.defaultCenter().publish(new CountData());

                // Message 101 goes to the handler created by switchToRecallView above, so the view
                // switch must run before this line.
                controller.handler.sendEmptyMessageDelayed(101, 15 * 1000L);
                controller.playRingtone();
            } else {
                // Non-zero codes with a blank message fall back to the server_error string.
                if (TextUtils.isEmpty(pojo.msg)) {
                    controller.activity.showStatusResource(R.string.server_error);
                } else {
                    controller.activity.showStatusMessage(pojo.msg);
                }
            }
        }
    }
}
