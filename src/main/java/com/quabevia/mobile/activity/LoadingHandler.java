/*
 * Handles the launch screen's messages. Message 153 opens LoginActivity when the stored account is
 * not valid, or MainTabActivity otherwise, and then finishes the launch activity. Message 136
 * removes pending 153 messages from activity.handler, and message 119 shows the loading image.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quabevia.mobile.app.UserPrefs;

/**
 *	启动页消息处理
 */
class LoadingHandler extends Handler {
    LoadingHandler(LoadingActivity activity) {
        this.activity = activity;
    }
    
    final LoadingActivity activity;
    
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 153) {
            if (!UserPrefs.isAccountValid(activity)) {
                activity.startActivityWithAnim(LoginActivity.class);
            } else {
                activity.startActivityWithAnim(MainTabActivity.class);
            }
            activity.finish();
        } else if (msg.what == 136) {
            activity.handler.removeMessages(153);
        } else if (msg.what == 119) {
            activity.loadingImage.setVisibility(View.VISIBLE);
        }
    }
}
