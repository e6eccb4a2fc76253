/*
 * Stand-in for the JCE (TAF) codec's decode error, outside code that no registry serves.
 * Unchecked: the push client catches it only where it wants to.
 */
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {

	public JceDecodeException(String message) {
		super(message);
	}
}
