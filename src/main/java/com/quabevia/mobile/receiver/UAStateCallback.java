/*
 * Turns SIP user-agent callbacks into NotificationCenter events, with the value field telling them
 * apart. Call outcomes are published as StatusCodeData, and registration or network changes as
 * LevelData. The registration and network callbacks both write SipManager.status, so it holds
 * whichever reported last. Message and call-info callbacks do nothing.
 */
package com.quabevia.mobile.receiver;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.data.LevelData;
import com.quabevia.mobile.data.StatusCodeData;

import org.sytsip.sytsua.SytsuaAppCallback;

public class UAStateCallback extends SytsuaAppCallback {

	private static final String TAG = "UAStateReceiver";
	
	@Override  
	public void onSytUaCallSucceess() {  
	    
		NLog.d(TAG, "onSytUaCallSucceess");
		
		// Call success publishes 201, ring 202 and hang-up 200, so listeners tell them apart by
		// value alone.
		StatusCodeData data = new StatusCodeData();
		data.value = 201;
		NotificationCenter.defaultCenter().publish(data);
	}
	
	@Override  
	public void onSytUaCallRing(){  
	   	NLog.d(TAG, "onSytUaCallRing");
		
		StatusCodeData data = new StatusCodeData();
		data.value = 202;
		NotificationCenter.defaultCenter().publish(data);
	}  
	@Override  
	public void onSytUaCallHangUp(int iCode, String szError) {
		NLog.d(TAG, "onSytUaCallHangUp iCode=%s", iCode);
		
		StatusCodeData data = new StatusCodeData();
		data.value = 200;
		// Passes the library's hang-up code on to listeners in defaultCode alongside value 200.
		data.defaultCode = iCode;
		NotificationCenter.defaultCenter().publish(data);
	}  
	
	
	@Override  
	public void onSytUaCallRecvCb(String szCallInfo){
		
	}  
	@Override  
	public void onSytUaRevRegStateCb(int iStateCode, int nRegExpires){
		
		NLog.d(TAG, "registed state=%d", iStateCode);
		
		SipManager.status = iStateCode;
		
		// Value 200 marks a registration report and 201, below, a network report; the raw state
		// code travels in extra.
		LevelData data = new LevelData();
		data.value = 200;
		data.extra = iStateCode;
		NotificationCenter.defaultCenter().publish(data);
		
	}
	@Override  
	public void onSytUaNetWorkStateCb(int status){
	    NLog.d(TAG, "onSytUaNetWorkStateCb state=%d", status);	
		
		SipManager.status = status;
		
		LevelData data = new LevelData();
		data.value = 201;
		data.extra = status;
		NotificationCenter.defaultCenter().publish(data);
		
	}  
	

	@Override  
	public void onSytUaRecvImMsgCb(String szFrom, String szMsgInfo, int msgID){
		
	}  
	@Override  
	public void onSytUaRevSndMsgStateCb(int msgID, int iStateCode){
		
	}  
	
	
}
