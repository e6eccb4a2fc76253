/*
 * Applies the chosen background. Its url becomes the activity's currentTheme and is saved with
 * OtherPrefs.setKeyboardBgUrl, the list is redrawn, themeUsed is set and a 'has used' toast is
 * shown.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.KeyBgPojo;

/**
 *	使用所选键盘背景
 */
class KeyboardBgUseClickListener implements View.OnClickListener {
    
    KeyboardBgUseClickListener(KeyboardBgActivity.ThemeAdapter adapter, KeyBgPojo pojo) {
        this.adapter = adapter;
        this.pojo = pojo;
    }
    
    final KeyboardBgActivity.ThemeAdapter adapter;
    private final KeyBgPojo pojo;
    
    @Override
    public void onClick(View v) {
        // Set before notifyDataSetChanged, so the new value is already in place when the adapter
        // redraws.
        adapter.activity.currentTheme = pojo.url;
        OtherPrefs.setKeyboardBgUrl(adapter.activity, adapter.activity.currentTheme);
        adapter.notifyDataSetChanged();
        //设置刷新键盘
        adapter.activity.themeUsed = true;
        adapter.activity.showToastRes(R.string.has_used);
    }
}
