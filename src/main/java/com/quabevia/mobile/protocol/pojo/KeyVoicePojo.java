/*
 * Like KeyBgPojo, this holder does not extend BasePojo and keeps strings plus a downed flag, with
 * qupu, name and rawName in place of thumb.
 */
package com.quabevia.mobile.protocol.pojo;

public class KeyVoicePojo {
	public String url;
	public String qupu;
	public String name;
	public String rawName;
	public String size;
	public boolean downed;
}
