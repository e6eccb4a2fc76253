/*
 * Plain holder with public fields: an etag string and a map from string keys to lists of Ads
 * entries, plus the inherited code and msg.
 */
package com.quabevia.mobile.protocol.pojo;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsPojo extends BasePojo {

	public static class Ads{
		public long id;
		public String name;
		public String img;
		public String url;
		public String des;
	}
	
	public String etag;
	public HashMap<String, ArrayList<Ads>> ads;
}
