/*
 * Carries a list of UserInfo records together with the inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

import java.util.ArrayList;

public class FindPojo extends BasePojo {

	public ArrayList<UserInfo> users;
}
