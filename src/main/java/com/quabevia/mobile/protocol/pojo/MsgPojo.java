/*
 * Holds a list of Data entries, each a msg and title pair; Data.msg is separate from the inherited
 * msg field.
 */
package com.quabevia.mobile.protocol.pojo;

import java.util.ArrayList;

public class MsgPojo extends BasePojo {

	public static class Data {
		public String msg;
		public String title;
	}
	
	public ArrayList<Data> data;
}
