/*
 * Stand-alone field holder that does not extend BasePojo: an int iconId alongside string name,
 * icon, type, url, des and title_bar.
 */
package com.quabevia.mobile.protocol.pojo;

public class DiscoverPojo {
	public int iconId;
	public String name;
	public String icon;
	public String type;
	public String url;
	public String des;
	public String title_bar;
}
