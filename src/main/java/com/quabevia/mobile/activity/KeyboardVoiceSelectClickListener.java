/*
 * Handles the select button of a voice pack row. A downloaded pack that is not already the
 * activity's selection becomes selected: its raw name, qupu and display name are saved through
 * OtherPrefs and the list is refreshed. A pack not yet downloaded starts a download through
 * KeyVoiceUtil.loadPack, with a KeyboardVoiceDownloadHandler animating the row's progress bar.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.KeyVoicePojo;
import com.quabevia.mobile.util.KeyVoiceUtil;

/**
 * 音效选择使用监听
 */
class KeyboardVoiceSelectClickListener implements View.OnClickListener {
    KeyboardVoiceSelectClickListener(KeyboardVoiceActivity2.VoiceAdapter adapter, KeyVoicePojo pojo, KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder holder) {
        this.adapter = adapter;
        this.pojo = pojo;
        this.holder = holder;
    }
    
    final KeyboardVoiceActivity2.VoiceAdapter adapter;
    private final KeyVoicePojo pojo;
    private final KeyboardVoiceActivity2.VoiceAdapter.VoiceViewHolder holder;
    
    @Override
    public void onClick(View v) {
        if (pojo.downed) {
            // A pack counts as selected only when both rawName and qupu match, so a difference in
            // either one selects it again. A click on the current selection does nothing.
            // pojo.rawName and pojo.qupu must be non-null here, because equals is called on them.
            if (!pojo.rawName.equals(adapter.activity.selectedRawName) || !pojo.qupu.equals(adapter.activity.selectedQupu)) {//没被选中
                adapter.activity.selectedRawName = pojo.rawName;
                adapter.activity.selectedQupu = pojo.qupu;
                
                v.setSelected(true);//选择键盘音色
                holder.usedText.setText(R.string.voice_open);
                holder.usedText.setTextColor(adapter.activity.getResources().getColor(R.color.white));
                OtherPrefs.setKeyvoiceName(v.getContext(), pojo.rawName);
                OtherPrefs.setKeyvoiceQupu(v.getContext(), pojo.qupu);
                OtherPrefs.setKeyvoiceShowName(v.getContext(), pojo.name);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Any progress above 0 means a download is running, since the handler resets progress
            // to 0 after an error. A second tap during a download only shows a toast.
            if (holder.progressBar.getProgress() > 0) {//使用 progressBar.getProgress()来判断是否正在下载
                adapter.activity.showToastRes(R.string.find_loadjaring);
                return;
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            // Starting at 2 shows movement at once and also makes the progress check above reject
            // repeat taps.
            holder.progressBar.setProgress(2);
            KeyVoiceUtil.getInstance().loadPack(pojo, new KeyboardVoiceDownloadHandler(this, holder, pojo));
        }
    }
}
