/*
 * Handles message 102 by asking the activity for the member list of phoneList and counting the
 * poll in pollCount. Other messages are dropped.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;

import com.quabevia.mobile.protocol.ConferenceProtocol;

/**
 *	轮询会议成员列表
 */
class MeetingMessageHandler extends Handler {
    MeetingMessageHandler(MeettingActivity activity) {
        this.activity = activity;
    }
    
    final MeettingActivity activity;
    @Override
    public void dispatchMessage(Message msg) {
        if (msg.what == 102) {
            activity.sendRequest(ConferenceProtocol.EventType.list, activity.phoneList);
            activity.pollCount++;
        }
    }
}
