/*
 * Stand-in for the JCE (TAF) codec's output stream, outside code that no registry serves: the
 * writer d under its public name.
 */
package com.qq.taf.jce;

public class JceOutputStream extends d {

	public JceOutputStream() {
		super();
	}

	public JceOutputStream(int capacity) {
		super(capacity);
	}
}
