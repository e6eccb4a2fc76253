/*
 * Base holder for the code and msg fields that most response classes in this package inherit.
 */
package com.quabevia.mobile.protocol.pojo;

public class BasePojo {

	/**
	 * Starts at 404, so an instance whose code is never assigned still reports 404.
	 */
	public int code = 404;
	public String msg;
	
}
