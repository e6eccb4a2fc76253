/*
 * Stand-in for the JCE (TAF) codec's encoder error hook (obfuscated name f), outside code that no
 * registry serves. The writer calls it when its buffer cannot grow, before it rethrows.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;

public interface f {

	void a(IllegalArgumentException e, ByteBuffer bs, int oldLen, int newLen);
}
