/*
 * Adds one vcode string to the inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

public class LoginPojo extends BasePojo {
	public String vcode;
}
