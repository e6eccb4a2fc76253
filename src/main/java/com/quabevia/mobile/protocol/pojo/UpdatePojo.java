/*
 * Wraps one Data block of tips, forced_flag, version and down_url, all strings, over the inherited
 * code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

public class UpdatePojo extends BasePojo {
	
	public static class Data {
		public String tips;
		public String forced_flag;
		public String version;
		public String down_url;
	}
	
	public Data data;
	
	
}
