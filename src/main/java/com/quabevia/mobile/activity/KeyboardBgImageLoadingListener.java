/*
 * Tracks one background image load started by KeyboardBgDownloadClickListener. Start shows and
 * animates the row's progress view, and failure, cancellation and completion hide it. Completion
 * also sets pojo.downed, refreshes the activity's themeAdapter and sets themeUsed. The activity is
 * reached through the click listener's adapter field.
 */
package com.quabevia.mobile.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.quabevia.mobile.protocol.pojo.KeyBgPojo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 *	键盘背景图加载监听
 */
class KeyboardBgImageLoadingListener implements ImageLoadingListener {
    
    KeyboardBgImageLoadingListener(KeyboardBgDownloadClickListener clickListener, KeyboardBgActivity.ThemeAdapter.BgViewHolder holder, KeyBgPojo pojo) {
        this.clickListener = clickListener;
        this.holder = holder;
        this.pojo = pojo;
    }
    
    final KeyboardBgDownloadClickListener clickListener;
    private final KeyboardBgActivity.ThemeAdapter.BgViewHolder holder;
    private final KeyBgPojo pojo;
    
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // On API levels below 11 the progress view is not shown here, though the other callbacks
        // still set it to GONE.
        if (Build.VERSION.SDK_INT >= 11) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.startLoading();
        }
    }
    
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.progressView.setVisibility(View.GONE);
    }
    
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressView.setVisibility(View.GONE);
        // Once downed is true, KeyboardBgItemClickListener opens the preview for this entry
        // instead of clicking its download button again.
        pojo.downed = true;
        clickListener.adapter.activity.themeAdapter.notifyDataSetChanged();
        //设置刷新键盘
        clickListener.adapter.activity.themeUsed = true;
    }
    
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        holder.progressView.setVisibility(View.GONE);
    }
}
