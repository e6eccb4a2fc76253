/*
 * Passes every conference request outcome to MeettingActivity.handleResponse together with the
 * protocol's current event type. Success passes the parsed ConferencePojo, failure passes
 * errorDesc and null, and cancel passes two nulls. Each outcome also records a 'conference8'
 * analytics event.
 */
package com.quabevia.mobile.activity;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.ConferenceProtocol;
import com.quabevia.mobile.protocol.pojo.ConferencePojo;

/**
 *	会议请求回调
 */
class MeetingCallback implements IProviderCallback {
    MeetingCallback(MeettingActivity activity) {
        this.activity = activity;
    }
    
    final MeettingActivity activity;
    @Override
    public void onSuccess(Object result) {
        handleConference((ConferencePojo)result);
    }
    
    public void handleConference(ConferencePojo conferenceResult) {
        // The event type is read from activity.protocol when the reply arrives, so it reflects the
        // protocol's type at that moment.
        activity.handleResponse(activity.protocol.getEventType(), null, conferenceResult);
        if (conferenceResult == null) {
            AnalyticsEvents.endEvent("conference8", "null");
        } else {
            AnalyticsEvents.onEventInt("conference8", conferenceResult.code);
        }
    }
    
    @Override
    public void onFailed(int error, String errorDesc, Object bindObject) {
        ConferenceProtocol.EventType eventType = activity.protocol.getEventType();
        // Only a failed create shows a toast here. Failures of other event types show none from
        // this callback.
        if (ConferenceProtocol.EventType.create.equals(eventType)) {
            if (error == -6) {//网络不可用
                activity.showToastRes(R.string.net_error);
            } else {
                activity.showToastRes(R.string.person_create_faild);
            }
        }
        activity.handleResponse(eventType, errorDesc, null);
        AnalyticsEvents.endEvent("conference8", "fail");
    }
    
    @Override
    public void onCancel() {
        activity.handleResponse(activity.protocol.getEventType(), null, null);
        AnalyticsEvents.endEvent("conference8", "cancel");
    }
}
