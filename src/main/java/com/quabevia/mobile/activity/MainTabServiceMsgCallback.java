/*
 * Shows the activity's moreNewIcon when the service message query returns code 0 with at least one
 * entry in service_msg. A null reply, another code, a null or empty list, a failure or a cancel
 * all leave the icon as it is, and this callback never hides it.
 */
package com.quabevia.mobile.activity;

import android.view.View;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.ServiceMsgPojo;

/**
 *	服务消息回调
 */
class MainTabServiceMsgCallback implements IProviderCallback {
    MainTabServiceMsgCallback(MainTabActivity activity) {
        this.activity = activity;
    }
    
    final MainTabActivity activity;
    
    @Override
    public void onSuccess(Object result) {
        handleServiceMsg((ServiceMsgPojo) result);
    }
    
    public void handleServiceMsg(ServiceMsgPojo serviceMsgPojo) {
        if (serviceMsgPojo != null && serviceMsgPojo.code == 0) {
            if (serviceMsgPojo.service_msg == null || serviceMsgPojo.service_msg.size() <= 0) {
                return;
            }
            activity.moreNewIcon.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onFailed(int error, String errorDesc, Object bindObject) {
    
    }
    
    @Override
    public void onCancel() {
    
    }
}
