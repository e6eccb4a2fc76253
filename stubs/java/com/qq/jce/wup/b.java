/*
 * Stand-in for the WUP packet base class (obfuscated name b) of the JCE (TAF) codec, outside code
 * that no registry serves. Holds the string encoding its subclass reads and writes with.
 */
package com.qq.jce.wup;

public class b {

	protected String encodeName = "UTF-8";

	public void a(String encodeName) {
		this.encodeName = encodeName;
	}
}
