/*
 * Stand-in for the JCE (TAF) codec's writer (obfuscated name d), outside code that no registry
 * serves. Each field is a head byte (tag << 4 | type; tags from 15 on take a second byte) and
 * its value, big-endian. Whole numbers take the smallest width that holds them (0 takes none);
 * strings, byte arrays, lists and maps carry their length; a nested struct sits between a
 * STRUCT_BEGIN head and a STRUCT_END head.
 */
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

public class d {

	private ByteBuffer bs;
	private f errorHook;
	protected String sServerEncoding = "UTF-8";

	public d() {
		this(128);
	}

	public d(int capacity) {
		bs = ByteBuffer.allocate(capacity);
	}

	public int setServerEncoding(String encoding) {
		sServerEncoding = encoding;
		return 0;
	}

	/** Sets the hook told when the buffer cannot grow. */
	public void a(f hook) {
		errorHook = hook;
	}

	public byte[] toByteArray() {
		byte[] out = new byte[bs.position()];
		System.arraycopy(bs.array(), 0, out, 0, out.length);
		return out;
	}

	private void reserve(int len) {
		if (bs.remaining() >= len) {
			return;
		}
		int oldLen = bs.capacity();
		int newLen = (oldLen + len) * 2;
		try {
			ByteBuffer grown = ByteBuffer.allocate(newLen);
			grown.put(bs.array(), 0, bs.position());
			bs = grown;
		} catch (IllegalArgumentException e) {
			if (errorHook != null) {
				errorHook.a(e, bs, oldLen, newLen);
			}
			throw e;
		}
	}

	private void head(byte type, int tag) {
		// A tag above 255 throws IllegalArgumentException here, where the codec throws its
		// JceEncodeException.
		if (tag < 0 || tag > 255) {
			throw new IllegalArgumentException("tag out of range: " + tag);
		}
		if (tag < 15) {
			reserve(1);
			bs.put((byte) (tag << 4 | type));
		} else {
			reserve(2);
			bs.put((byte) (0xF0 | type));
			bs.put((byte) tag);
		}
	}

	public void a(boolean v, int tag) {
		b((byte) (v ? 1 : 0), tag);
	}

	public void b(byte v, int tag) {
		if (v == 0) {
			head(JceStruct.ZERO_TAG, tag);
		} else {
			head(JceStruct.BYTE, tag);
			reserve(1);
			bs.put(v);
		}
	}

	public void a(short v, int tag) {
		if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
			b((byte) v, tag);
		} else {
			head(JceStruct.SHORT, tag);
			reserve(2);
			bs.putShort(v);
		}
	}

	public void a(int v, int tag) {
		if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
			a((short) v, tag);
		} else {
			head(JceStruct.INT, tag);
			reserve(4);
			bs.putInt(v);
		}
	}

	public void a(long v, int tag) {
		if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
			a((int) v, tag);
		} else {
			head(JceStruct.LONG, tag);
			reserve(8);
			bs.putLong(v);
		}
	}

	public void a(float v, int tag) {
		head(JceStruct.FLOAT, tag);
		reserve(4);
		bs.putFloat(v);
	}

	public void a(double v, int tag) {
		head(JceStruct.DOUBLE, tag);
		reserve(8);
		bs.putDouble(v);
	}

	public void c(String v, int tag) {
		byte[] raw;
		try {
			raw = v.getBytes(sServerEncoding);
		} catch (UnsupportedEncodingException e) {
			raw = v.getBytes();
		}
		if (raw.length > 255) {
			head(JceStruct.STRING4, tag);
			reserve(4 + raw.length);
			bs.putInt(raw.length);
		} else {
			head(JceStruct.STRING1, tag);
			reserve(1 + raw.length);
			bs.put((byte) raw.length);
		}
		bs.put(raw);
	}

	public void a(byte[] v, int tag) {
		head(JceStruct.SIMPLE_LIST, tag);
		head(JceStruct.BYTE, 0);
		a(v.length, 0);
		reserve(v.length);
		bs.put(v);
	}

	public void a(Collection<?> v, int tag) {
		head(JceStruct.LIST, tag);
		a(v.size(), 0);
		for (Object item : v) {
			a(item, 0);
		}
	}

	public void a(Map<?, ?> v, int tag) {
		head(JceStruct.MAP, tag);
		a(v.size(), 0);
		for (Map.Entry<?, ?> entry : v.entrySet()) {
			a(entry.getKey(), 0);
			a(entry.getValue(), 1);
		}
	}

	public void a(JceStruct v, int tag) {
		head(JceStruct.STRUCT_BEGIN, tag);
		v.writeTo(this);
		head(JceStruct.STRUCT_END, 0);
	}

	/**
	 * Writes any value the typed writers take, chosen by its runtime type (list and map items go
	 * through here).
	 */
	public void a(Object v, int tag) {
		if (v instanceof Byte) {
			b((Byte) v, tag);
		} else if (v instanceof Boolean) {
			a(((Boolean) v).booleanValue(), tag);
		} else if (v instanceof Short) {
			a(((Short) v).shortValue(), tag);
		} else if (v instanceof Integer) {
			a(((Integer) v).intValue(), tag);
		} else if (v instanceof Long) {
			a(((Long) v).longValue(), tag);
		} else if (v instanceof Float) {
			a(((Float) v).floatValue(), tag);
		} else if (v instanceof Double) {
			a(((Double) v).doubleValue(), tag);
		} else if (v instanceof String) {
			c((String) v, tag);
		} else if (v instanceof byte[]) {
			a((byte[]) v, tag);
		} else if (v instanceof Collection) {
			a((Collection<?>) v, tag);
		} else if (v instanceof Map) {
			a((Map<?, ?>) v, tag);
		} else if (v instanceof JceStruct) {
			a((JceStruct) v, tag);
		} else {
			throw new IllegalArgumentException("cannot write " + (v == null ? "null" : v.getClass().getName()));
		}
	}
}
