package com.tencent.wns.client.inte;

/**
 * The client as its sign-in helpers use it.
 */
public interface InternalWnsService {

	/** Drops the session and its tickets (sign-out); the callback hears when it is done. */
	void reset(IWnsCallback.WnsLogoffCallback callback);
}
