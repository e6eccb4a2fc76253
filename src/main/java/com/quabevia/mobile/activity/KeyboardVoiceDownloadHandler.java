/*
 * Animates a voice pack's download progress bar from the messages sent to it, some of which it
 * posts to itself. Message 0 creeps the bar forward by 2 every 200 ms. Message 1 (finished) stops
 * that and starts message 10, which fills the bar by 5 every 80 ms until it reaches max and then
 * marks the pojo as downloaded. Message 2 (error) resets the bar and shows a toast.
 * holder.position is the running progress value that all these steps share.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.R;
import com.quabevia.mobile.protocol.pojo.KeyVoicePojo;

/**
 *	键盘音效下载进度处理
 */
class KeyboardVoiceDownloadHandler extends Handler {
    KeyboardVoiceDownloadHandler(KeyboardVoiceSelectClickListener listener, KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder holder, KeyVoicePojo pojo) {
        this.listener = listener;
        this.holder = holder;
        this.pojo = pojo;
    }
    
    final KeyboardVoiceSelectClickListener listener;
    private final KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder holder;
    private final KeyVoicePojo pojo;
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                NLog.d("KeyVoiceUtil", "downloading");
                holder.progressBar.setProgress(holder.position += 2);
                // The creep stops once fewer than 30 steps remain. With max 100 and positions
                // counting 2, 4 and so on, it halts at 72 (100 - 72 = 28), leaving the rest for
                // the finish fill.
                if (holder.progressBar.getMax() - holder.progressBar.getProgress() < 30) {
                    removeMessages(0);
                } else {
                    sendEmptyMessageDelayed(0, 200);
                }
                break;
            case 1://下载完毕
                NLog.d("KeyVoiceUtil", "downlaoded");
                // Removing pending 0 messages stops the slow creep, so it cannot keep moving the
                // bar during the fill.
                removeMessages(0);
                sendEmptyMessage(10);
                break;
            case 2:
                NLog.d("KeyVoiceUtil", "download error");
                removeMessages(0);
                listener.adapter.activity.showToastRes(R.string.keyvoice_dow_error);
                holder.progressBar.setVisibility(View.GONE);
                // Resetting progress to 0 matters because KeyboardVoiceSelectClickListener treats
                // any progress above 0 as a running download and would refuse a retry.
                holder.progressBar.setProgress(0);
                holder.position = 0;
                break;
            case 10:
                NLog.d("KeyVoiceUtil", "downloading2 step=%s", holder.position);
                // From 72, steps of 5 give 77, 82 and so on up to 97, then 102. ProgressBar clamps
                // that to max, so getProgress reaches 100 and the next message ends the loop.
                if (holder.progressBar.getProgress() >= holder.progressBar.getMax()) {
                    removeMessages(10);
                    holder.progressBar.setVisibility(View.GONE);
                    pojo.downed = true;
                    listener.adapter.notifyDataSetChanged();
                } else {
                    holder.progressBar.setProgress(holder.position += 5);
                    sendEmptyMessageDelayed(10, 80);
                }
                break;
        }
    }
}
