/*
 * Receives the service-message response for NoticeActivity and asks it to reload its notices only
 * when the server reports code 0 with at least one service message. Failures and cancellations do
 * nothing.
 */
package com.quabevia.mobile.activity;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.protocol.pojo.ServiceMsgPojo;

class NoticeMsgCallback implements IProviderCallback {
	final NoticeActivity activity;
	
	NoticeMsgCallback(NoticeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onSuccess(Object object) {
		onServiceMsg((ServiceMsgPojo) object);
	}
	@Override
	public void onFailed(int code, String msg, Object object) {
		
	}
	@Override
	public void onCancel() {
		
	}
	
	public void onServiceMsg(ServiceMsgPojo pojo) {
		// A null pojo, a nonzero code, or a null or empty service_msg list all leave the notice
		// list as it is.
		if(pojo!=null&&pojo.code==0) {
			if(pojo.service_msg!=null&&pojo.service_msg.size()>0)activity.loadNotices();
		}
	}
	
}
