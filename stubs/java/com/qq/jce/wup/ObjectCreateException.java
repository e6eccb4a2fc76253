/*
 * Stand-in for the WUP error (outside code that no registry serves) raised when a value cannot be
 * rebuilt from its bytes. Unchecked.
 */
package com.qq.jce.wup;

public class ObjectCreateException extends RuntimeException {

	public ObjectCreateException(String message) {
		super(message);
	}

	public ObjectCreateException(Throwable cause) {
		super(cause);
	}
}
