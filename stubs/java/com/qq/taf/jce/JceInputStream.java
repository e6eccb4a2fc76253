/*
 * Stand-in for the JCE (TAF) codec's input stream, outside code that no registry serves: the
 * reader c under its public name.
 */
package com.qq.taf.jce;

public class JceInputStream extends c {

	public JceInputStream(byte[] data) {
		super(data);
	}
}
