/*
 * Pairs an img_server string with a list of UserInfo records, plus the inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

import java.util.ArrayList;

public class QueryUserPojo extends BasePojo {

	public String img_server;
	public ArrayList<UserInfo> user;
}
