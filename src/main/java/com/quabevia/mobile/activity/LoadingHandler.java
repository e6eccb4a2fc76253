package com.quabevia.mobile.activity;

import android.content.Intent;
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
                // 主界面已在栈中时（超时回到启动页）复用它, 不再叠一个
                activity.startActivityWithAnim(new Intent(activity, MainTabActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            activity.finish();
        } else if (msg.what == 136) {
            activity.handler.removeMessages(153);
        } else if (msg.what == 119) {
            activity.loadingImage.setVisibility(View.VISIBLE);
        }
    }
}
