/*
 * Serializable record of uid, phone, pwd, nickname and pic strings, used as the list element type
 * in FindPojo and QueryUserPojo.
 */
package com.quabevia.mobile.protocol.pojo;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String uid;
	public String phone;
	public String pwd;
	public String nickname;
	public String pic;
}
