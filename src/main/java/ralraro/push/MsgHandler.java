/*
 * Handles one STMsg from a push, given the push id.
 */
package ralraro.push;

import PUSHAPI.STMsg;

public abstract interface MsgHandler {
	public abstract boolean handleMsg(STMsg msg, Long pushId);
}
