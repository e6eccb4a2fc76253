/*
 * Receives the messages selected from one push, with its push id.
 */
package ralraro.push;

import java.util.ArrayList;

/**
 * 接收推送数据的回调.
 * 
 */
public abstract interface PushDeliveryCallback {
	public abstract boolean deliver(long pushId, ArrayList msgs);
}
