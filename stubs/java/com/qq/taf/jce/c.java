/*
 * Stand-in for the JCE (TAF) codec's reader (obfuscated name c), outside code that no registry
 * serves. Reads what d writes. Fields are read in rising tag order: the reader skips fields with
 * lower tags, and a field that is not there gives the default (or null), or a
 * JceDecodeException when it is required. Lists, maps and structs are read after a template:
 * a list holding one sample item, a map holding one sample entry, an instance of the struct.
 */
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {

	private ByteBuffer bs;
	protected String sServerEncoding = "UTF-8";

	private int headType;
	private int headTag;

	public c() {
		this(new byte[0]);
	}

	public c(byte[] data) {
		bs = ByteBuffer.wrap(data);
	}

	public int setServerEncoding(String encoding) {
		sServerEncoding = encoding;
		return 0;
	}

	private void need(int len) {
		if (len < 0 || bs.remaining() < len) {
			throw new JceDecodeException("buffer underflow: need " + len + ", have " + bs.remaining());
		}
	}

	/** Reads a field head into headType/headTag and returns its length in bytes. */
	private int readHead() {
		need(1);
		int b = bs.get() & 0xFF;
		headType = b & 0x0F;
		headTag = b >> 4;
		if (headTag == 15) {
			need(1);
			headTag = bs.get() & 0xFF;
			return 2;
		}
		return 1;
	}

	/**
	 * Moves to the field with this tag, skipping those before it. False (nothing consumed) when
	 * the struct ends or a higher tag comes first.
	 */
	private boolean skipToTag(int tag) {
		while (bs.hasRemaining()) {
			int start = bs.position();
			readHead();
			if (headType == JceStruct.STRUCT_END || headTag > tag) {
				bs.position(start);
				return false;
			}
			if (headTag == tag) {
				bs.position(start);
				return true;
			}
			skipValue(headType);
		}
		return false;
	}

	private void skipToStructEnd() {
		do {
			readHead();
			skipValue(headType);
		} while (headType != JceStruct.STRUCT_END);
	}

	private void skipField() {
		readHead();
		skipValue(headType);
	}

	private void skip(int len) {
		need(len);
		bs.position(bs.position() + len);
	}

	private void skipValue(int type) {
		switch (type) {
		case JceStruct.ZERO_TAG:
		case JceStruct.STRUCT_END:
			break;
		case JceStruct.BYTE:
			skip(1);
			break;
		case JceStruct.SHORT:
			skip(2);
			break;
		case JceStruct.INT:
		case JceStruct.FLOAT:
			skip(4);
			break;
		case JceStruct.LONG:
		case JceStruct.DOUBLE:
			skip(8);
			break;
		case JceStruct.STRING1:
			need(1);
			skip(bs.get() & 0xFF);
			break;
		case JceStruct.STRING4:
			need(4);
			skip(bs.getInt());
			break;
		case JceStruct.MAP: {
			int size = a(0, 0, true);
			for (int i = 0; i < size * 2; i++) {
				skipField();
			}
			break;
		}
		case JceStruct.LIST: {
			int size = a(0, 0, true);
			for (int i = 0; i < size; i++) {
				skipField();
			}
			break;
		}
		case JceStruct.SIMPLE_LIST:
			readHead();
			skip(a(0, 0, true));
			break;
		case JceStruct.STRUCT_BEGIN:
			skipToStructEnd();
			break;
		default:
			throw new JceDecodeException("unknown type " + type);
		}
	}

	/**
	 * Reads a whole number no wider than maxType; def when the field is absent.
	 */
	private long readNumber(long def, int maxType, int tag, boolean required) {
		if (!skipToTag(tag)) {
			if (required) {
				throw new JceDecodeException("required field " + tag + " missing");
			}
			return def;
		}
		readHead();
		if (headType != JceStruct.ZERO_TAG && headType > maxType) {
			throw new JceDecodeException("field " + tag + ": type " + headType + " is not a number of this width");
		}
		switch (headType) {
		case JceStruct.ZERO_TAG:
			return 0;
		case JceStruct.BYTE:
			need(1);
			return bs.get();
		case JceStruct.SHORT:
			need(2);
			return bs.getShort();
		case JceStruct.INT:
			need(4);
			return bs.getInt();
		default:
			need(8);
			return bs.getLong();
		}
	}

	public byte a(byte v, int tag, boolean required) {
		return (byte) readNumber(v, JceStruct.BYTE, tag, required);
	}

	public boolean a(boolean v, int tag, boolean required) {
		return readNumber(v ? 1 : 0, JceStruct.BYTE, tag, required) != 0;
	}

	public short a(short v, int tag, boolean required) {
		return (short) readNumber(v, JceStruct.SHORT, tag, required);
	}

	public int a(int v, int tag, boolean required) {
		return (int) readNumber(v, JceStruct.INT, tag, required);
	}

	public long a(long v, int tag, boolean required) {
		return readNumber(v, JceStruct.LONG, tag, required);
	}

	public float a(float v, int tag, boolean required) {
		if (!present(tag, required)) {
			return v;
		}
		readHead();
		if (headType == JceStruct.ZERO_TAG) {
			return 0;
		}
		expect(JceStruct.FLOAT, tag);
		need(4);
		return bs.getFloat();
	}

	public double a(double v, int tag, boolean required) {
		if (!present(tag, required)) {
			return v;
		}
		readHead();
		if (headType == JceStruct.ZERO_TAG) {
			return 0;
		}
		if (headType == JceStruct.FLOAT) {
			need(4);
			return bs.getFloat();
		}
		expect(JceStruct.DOUBLE, tag);
		need(8);
		return bs.getDouble();
	}

	private boolean present(int tag, boolean required) {
		if (skipToTag(tag)) {
			return true;
		}
		if (required) {
			throw new JceDecodeException("required field " + tag + " missing");
		}
		return false;
	}

	private void expect(int type, int tag) {
		if (headType != type) {
			throw new JceDecodeException("field " + tag + ": type " + headType + ", expected " + type);
		}
	}

	/** Reads a string; null when absent. */
	public String a(int tag, boolean required) {
		if (!present(tag, required)) {
			return null;
		}
		readHead();
		int len;
		if (headType == JceStruct.STRING1) {
			need(1);
			len = bs.get() & 0xFF;
		} else {
			expect(JceStruct.STRING4, tag);
			need(4);
			len = bs.getInt();
		}
		need(len);
		byte[] raw = new byte[len];
		bs.get(raw);
		try {
			return new String(raw, sServerEncoding);
		} catch (UnsupportedEncodingException e) {
			return new String(raw);
		}
	}

	/** Reads a byte array (the template only names the type); null when absent. */
	public byte[] a(byte[] template, int tag, boolean required) {
		if (!present(tag, required)) {
			return null;
		}
		readHead();
		if (headType == JceStruct.LIST) {
			int size = a(0, 0, true);
			need(size);
			byte[] out = new byte[size];
			for (int i = 0; i < size; i++) {
				out[i] = a(out[i], 0, true);
			}
			return out;
		}
		expect(JceStruct.SIMPLE_LIST, tag);
		readHead();
		expect(JceStruct.BYTE, tag);
		int size = a(0, 0, true);
		need(size);
		byte[] out = new byte[size];
		bs.get(out);
		return out;
	}

	/** Reads a nested struct into a new instance of the template's class; null when absent. */
	public JceStruct b(JceStruct template, int tag, boolean required) {
		if (!present(tag, required)) {
			return null;
		}
		readHead();
		expect(JceStruct.STRUCT_BEGIN, tag);
		JceStruct out;
		try {
			out = template.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new JceDecodeException("cannot create " + template.getClass().getName() + ": " + e);
		}
		out.readFrom(this);
		skipToStructEnd();
		return out;
	}

	/**
	 * Reads a value shaped like the template: a boxed number, boolean or string, a byte array, a
	 * list (one sample item), a map (one sample entry) or a struct. Null when absent.
	 */
	public Object a(Object template, int tag, boolean required) {
		if (template instanceof Byte) {
			return present(tag, required) ? Byte.valueOf(a((byte) 0, tag, true)) : null;
		} else if (template instanceof Boolean) {
			return present(tag, required) ? Boolean.valueOf(a(false, tag, true)) : null;
		} else if (template instanceof Short) {
			return present(tag, required) ? Short.valueOf(a((short) 0, tag, true)) : null;
		} else if (template instanceof Integer) {
			return present(tag, required) ? Integer.valueOf(a(0, tag, true)) : null;
		} else if (template instanceof Long) {
			return present(tag, required) ? Long.valueOf(a(0L, tag, true)) : null;
		} else if (template instanceof Float) {
			return present(tag, required) ? Float.valueOf(a(0f, tag, true)) : null;
		} else if (template instanceof Double) {
			return present(tag, required) ? Double.valueOf(a(0d, tag, true)) : null;
		} else if (template instanceof String) {
			return a(tag, required);
		} else if (template instanceof byte[]) {
			return a((byte[]) template, tag, required);
		} else if (template instanceof List) {
			return readList((List<?>) template, tag, required);
		} else if (template instanceof Map) {
			return readMap((Map<?, ?>) template, tag, required);
		} else if (template instanceof JceStruct) {
			return b((JceStruct) template, tag, required);
		}
		throw new JceDecodeException("cannot read as " + (template == null ? "null" : template.getClass().getName()));
	}

	private ArrayList<Object> readList(List<?> template, int tag, boolean required) {
		if (!present(tag, required)) {
			return null;
		}
		// An empty template throws here; the codec itself returns a new empty list without reading
		// anything.
		if (template.isEmpty()) {
			throw new JceDecodeException("list template without a sample item");
		}
		readHead();
		expect(JceStruct.LIST, tag);
		int size = a(0, 0, true);
		need(size);
		ArrayList<Object> out = new ArrayList<Object>(size);
		for (int i = 0; i < size; i++) {
			out.add(a(template.get(0), 0, true));
		}
		return out;
	}

	private HashMap<Object, Object> readMap(Map<?, ?> template, int tag, boolean required) {
		if (!present(tag, required)) {
			return null;
		}
		// An empty template throws here; the codec itself returns a new empty map without reading
		// anything.
		if (template.isEmpty()) {
			throw new JceDecodeException("map template without a sample entry");
		}
		Map.Entry<?, ?> sample = template.entrySet().iterator().next();
		readHead();
		expect(JceStruct.MAP, tag);
		int size = a(0, 0, true);
		need(size);
		HashMap<Object, Object> out = new HashMap<Object, Object>();
		for (int i = 0; i < size; i++) {
			Object key = a(sample.getKey(), 0, true);
			out.put(key, a(sample.getValue(), 1, true));
		}
		return out;
	}
}
