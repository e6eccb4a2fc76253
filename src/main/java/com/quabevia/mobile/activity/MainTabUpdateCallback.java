/*
 * Offers an app update when the update query returns code 0 with data whose down_url is longer
 * than 10 characters. It then calls showUpdateDialog with the version, tips, URL and forced flag,
 * and shows moreNewIcon. Failures and cancels do nothing, and any exception while handling is
 * caught and printed.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.UpdatePojo;

/**
 *	软件更新回调
 */
class MainTabUpdateCallback implements IProviderCallback {
    MainTabUpdateCallback(MainTabActivity activity) {
        this.activity = activity;
    }
    
    final MainTabActivity activity;
    
    @Override
    public void onSuccess(Object result) {
        handleUpdate((UpdatePojo)result);
    }
    
    public void handleUpdate(UpdatePojo updatePojo) {
        try {
            if (updatePojo != null && updatePojo.code == 0 && updatePojo.data != null) {
                UpdatePojo.Data data = updatePojo.data;
                if (data != null && data.down_url != null && data.down_url.length() > 10) {
                    activity.showUpdateDialog(data.version, data.tips, data.down_url, data.forced_flag);
                    activity.moreNewIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onFailed(int error, String errorDesc, Object bindObject) {
    
    }
    
    @Override
    public void onCancel() {
    
    }
}
