package org.sytsip.sytsua;

/**
 * Stand-in for the SIP library's callback (org.sytsip.sytsua.SytsuaAppCallback), which no registry
 * serves. The app's receiver/UAStateCallback extends it; the stand-in org.sytsip.sytsua.sytsua
 * calls these methods from its own thread as registration and call states change. Each does
 * nothing here.
 */
public class SytsuaAppCallback {

	/** the callee answered: the call is connected */
	public void onSytUaCallSucceess() {
	}

	/** the callee's phone is ringing */
	public void onSytUaCallRing() {
	}

	/** the call ended; iCode is a SIP status (2xx: an answered call that ended) */
	public void onSytUaCallHangUp(int iCode, String szError) {
	}

	/** an incoming call (the stand-in receives none) */
	public void onSytUaCallRecvCb(String szCallInfo) {
	}

	/** registration state: a SIP status (200 registered) and the granted expiry in seconds */
	public void onSytUaRevRegStateCb(int iStateCode, int nRegExpires) {
	}

	/** network state of the stack */
	public void onSytUaNetWorkStateCb(int status) {
	}

	/** an instant message (the stand-in receives none) */
	public void onSytUaRecvImMsgCb(String szFrom, String szMsgInfo, int msgID) {
	}

	/** the delivery state of a sent instant message */
	public void onSytUaRevSndMsgStateCb(int msgID, int iStateCode) {
	}
}
