/*
 * Stand-in for the WUP map of named values (obfuscated name d) of the JCE (TAF) codec, outside
 * code that no registry serves. On the wire it is one JCE map at tag 0: name -> { type name ->
 * the value written at tag 0 }. The type name lets d(String) rebuild a value without a template:
 * "string", "int32", "int64", "int16", "char", "bool", "float", "double", "list<char>" for a byte
 * array, or a struct's class name.
 */
package com.qq.jce.wup;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

public class d extends b {

	private HashMap<String, HashMap<String, byte[]>> values = new HashMap<String, HashMap<String, byte[]>>();
	private final HashMap<String, Object> decoded = new HashMap<String, Object>();

	/** Puts a value under a name, replacing what the name held. */
	public void a(String name, Object value) {
		if (name == null || value == null) {
			throw new IllegalArgumentException("wup: null name or value");
		}
		JceOutputStream out = new JceOutputStream();
		out.setServerEncoding(encodeName);
		out.a(value, 0);
		HashMap<String, byte[]> typed = new HashMap<String, byte[]>(1);
		typed.put(typeName(value), out.toByteArray());
		values.put(name, typed);
		decoded.put(name, value);
	}

	/** Encodes every value put so far. */
	public byte[] f() {
		JceOutputStream out = new JceOutputStream();
		out.setServerEncoding(encodeName);
		out.a(values, 0);
		return out.toByteArray();
	}

	/** Replaces the contents with the map these bytes hold; null or empty bytes give an empty map. */
	@SuppressWarnings("unchecked")
	public void a(byte[] buffer) {
		values.clear();
		decoded.clear();
		if (buffer == null || buffer.length == 0) {
			return;
		}
		HashMap<String, byte[]> sampleValue = new HashMap<String, byte[]>();
		sampleValue.put("", new byte[0]);
		HashMap<String, HashMap<String, byte[]>> sample = new HashMap<String, HashMap<String, byte[]>>();
		sample.put("", sampleValue);
		try {
			JceInputStream in = new JceInputStream(buffer);
			in.setServerEncoding(encodeName);
			Object read = in.a((Object) sample, 0, false);
			if (read != null) {
				values = (HashMap<String, HashMap<String, byte[]>>) read;
			}
		} catch (JceDecodeException e) {
			throw new ObjectCreateException(e);
		}
	}

	/** True when the map holds no value. */
	public boolean d() {
		return values.isEmpty();
	}

	public boolean b(String name) {
		return values.containsKey(name);
	}

	/** The value under this name, rebuilt from its type name; null when there is none. */
	public Object d(String name) {
		if (decoded.containsKey(name)) {
			return decoded.get(name);
		}
		HashMap<String, byte[]> typed = values.get(name);
		if (typed == null || typed.isEmpty()) {
			return null;
		}
		String type = typed.keySet().iterator().next();
		try {
			JceInputStream in = new JceInputStream(typed.get(type));
			in.setServerEncoding(encodeName);
			Object value = in.a(template(type), 0, true);
			decoded.put(name, value);
			return value;
		} catch (JceDecodeException e) {
			throw new ObjectCreateException(e);
		}
	}

	private static String typeName(Object value) {
		if (value instanceof String) {
			return "string";
		} else if (value instanceof Integer) {
			return "int32";
		} else if (value instanceof Long) {
			return "int64";
		} else if (value instanceof Short) {
			return "int16";
		} else if (value instanceof Byte) {
			return "char";
		} else if (value instanceof Boolean) {
			return "bool";
		} else if (value instanceof Float) {
			return "float";
		} else if (value instanceof Double) {
			return "double";
		} else if (value instanceof byte[]) {
			return "list<char>";
		} else if (value instanceof JceStruct) {
			return value.getClass().getName();
		}
		throw new IllegalArgumentException("wup: cannot hold " + value.getClass().getName());
	}

	private static Object template(String type) {
		if ("string".equals(type)) {
			return "";
		} else if ("int32".equals(type)) {
			return Integer.valueOf(0);
		} else if ("int64".equals(type)) {
			return Long.valueOf(0);
		} else if ("int16".equals(type)) {
			return Short.valueOf((short) 0);
		} else if ("char".equals(type)) {
			return Byte.valueOf((byte) 0);
		} else if ("bool".equals(type)) {
			return Boolean.FALSE;
		} else if ("float".equals(type)) {
			return Float.valueOf(0);
		} else if ("double".equals(type)) {
			return Double.valueOf(0);
		} else if ("list<char>".equals(type)) {
			return new byte[0];
		}
		try {
			Class<?> clazz = Class.forName(type, true, d.class.getClassLoader());
			return (JceStruct) clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ObjectCreateException(e);
		} catch (ClassCastException e) {
			throw new ObjectCreateException(e);
		}
	}
}
