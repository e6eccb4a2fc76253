/*
 * Two-string holder, classname and flag, that does not extend BasePojo.
 */
package com.quabevia.mobile.protocol.pojo;

public class SkipPojo {

	public String classname;
	public String flag;
}
