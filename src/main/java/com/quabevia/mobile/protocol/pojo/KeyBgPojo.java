/*
 * Field holder with url, thumb and size strings and a downed flag; it does not extend BasePojo.
 */
package com.quabevia.mobile.protocol.pojo;

public class KeyBgPojo {

	public String url;
	public String thumb;
	public String size;
	public boolean downed;
}
