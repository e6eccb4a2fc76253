/*
 * Plays or stops the preview of a voice pack row. For a pack not yet downloaded, the tap is
 * forwarded to the row's usedText view, which starts the download path. For a downloaded pack,
 * taps less than 1000 ms apart are refused. Otherwise the activity's playingPosition switches to
 * this row or to -1, and KeyVoiceUtil.configure is called with the new state and a
 * KeyboardVoiceToggleHandler.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.R;
import com.quabevia.mobile.protocol.pojo.KeyVoicePojo;
import com.quabevia.mobile.util.KeyVoiceUtil;

/**
 *	键盘音效点击事件
 */
class KeyboardVoiceToggleClickListener implements View.OnClickListener {
    KeyboardVoiceToggleClickListener(KeyboardVoiceActivity2.VoiceAdapter adapter, KeyVoicePojo pojo, KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder holder, int position) {
        this.adapter = adapter;
        this.pojo = pojo;
        this.holder = holder;
        this.position = position;
    }
    
    final KeyboardVoiceActivity2.VoiceAdapter adapter;
    private final KeyVoicePojo pojo;
    private final KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder holder;
    private final int position;
    
    @Override
    public void onClick(View v) {
        if (!pojo.downed) {
            holder.usedText.performClick();
        } else {
            // A refused tap still resets lastActionTime. Tapping every 500 ms therefore keeps
            // being refused until a full second passes without a tap.
            if (System.currentTimeMillis() - adapter.activity.lastActionTime < 1000) {
                adapter.activity.lastActionTime = System.currentTimeMillis();
                adapter.activity.showToastRes(R.string.toggle_err);
                return;
            }
            adapter.activity.lastActionTime = System.currentTimeMillis();
            // playing is true when another row, or none (-1), was playing. Tapping the playing row
            // again gives false and clears playingPosition.
            boolean playing = adapter.activity.playingPosition != position;
            if (playing) {
                adapter.activity.playingPosition = position;
            } else {
                adapter.activity.playingPosition = -1;
            }
            // The pack is identified to configure by the decimal string of url.hashCode(), so
            // pojo.url must be non-null.
            KeyVoiceUtil.getInstance().configure(String.valueOf(pojo.url.hashCode()), pojo.qupu, playing, new KeyboardVoiceToggleHandler(this));
        }
    }
}
