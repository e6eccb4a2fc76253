/*
 * Holds an event string and a list of Member entries, each with three string fields, plus the
 * inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

import java.util.ArrayList;

public class ConferencePojo extends BasePojo {

	public static class Member {
		public String metu;
		public String join;
		public String member;
	}
	
	public String event;
	public ArrayList<Member> member;
}
