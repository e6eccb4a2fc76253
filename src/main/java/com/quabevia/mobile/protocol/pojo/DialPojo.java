/*
 * Adds a single callid string to the inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

public class DialPojo extends BasePojo {
	public String callid;
}
