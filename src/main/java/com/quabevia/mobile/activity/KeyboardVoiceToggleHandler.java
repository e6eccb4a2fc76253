/*
 * Receives the preview state for a voice pack. Message 1 starts playback through KeyVoiceUtil and
 * redraws the list. Message 2 sets the activity's playingPosition back to -1 and redraws the list.
 * Other codes are ignored.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;

import com.quabevia.mobile.util.KeyVoiceUtil;

/**
 *	键盘音效试听状态处理
 */
class KeyboardVoiceToggleHandler extends Handler {
    KeyboardVoiceToggleHandler(KeyboardVoiceToggleClickListener listener) {
        this.listener = listener;
    }
    
    final KeyboardVoiceToggleClickListener listener;
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1://准备完毕开始播放
                KeyVoiceUtil.getInstance().startPlayback(this);
                listener.adapter.notifyDataSetChanged();
                break;
            case 2://播放完毕
                // Clearing playingPosition means the next tap on the same row starts playback
                // again instead of stopping it.
                listener.adapter.activity.playingPosition = -1;
                listener.adapter.notifyDataSetChanged();
                break;
        }
    }
}
