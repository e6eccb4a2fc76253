/*
 * Adds an int uid to the inherited code and msg, whereas UserInfo keeps uid as a String.
 */
package com.quabevia.mobile.protocol.pojo;

public class RegUidPojo extends BasePojo {
	public int uid;
}
