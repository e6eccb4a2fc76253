/*
 * Starts the download of one keyboard background by having ImageLoader display pojo.url into the
 * row's themeImage with the adapter's imageOptions. The KeyboardBgImageLoadingListener it passes
 * drives the row's progress view and marks the entry as downloaded.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.mobile.protocol.pojo.KeyBgPojo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *	键盘背景下载点击
 */
class KeyboardBgDownloadClickListener implements View.OnClickListener {
    
    KeyboardBgDownloadClickListener(KeyboardBgActivity.ThemeAdapter adapter, KeyBgPojo pojo, KeyboardBgActivity.ThemeAdapter.BgViewHolder holder) {
        this.adapter = adapter;
        this.pojo = pojo;
        this.holder = holder;
    }
    
    final KeyboardBgActivity.ThemeAdapter adapter;
    private final KeyBgPojo pojo;
    private final KeyboardBgActivity.ThemeAdapter.BgViewHolder holder;
    
    @Override
    public void onClick(View v) {
        // Passing this listener on lets the loading callback reach the adapter and, through it,
        // the activity.
        ImageLoader.getInstance().displayImage(pojo.url, holder.themeImage, adapter.imageOptions,
                new KeyboardBgImageLoadingListener(this, holder, pojo));
    }
}
