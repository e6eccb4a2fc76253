/*
 * Stand-in for the JCE (TAF) codec's struct base class, outside code that no registry serves.
 * Only the members the push client calls; the wire format is a tag-length-value encoding
 * (see d and c).
 */
package com.qq.taf.jce;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class JceStruct {

	// Wire types: the low four bits of a field head; the high four bits hold the tag.
	static final byte BYTE = 0;
	static final byte SHORT = 1;
	static final byte INT = 2;
	static final byte LONG = 3;
	static final byte FLOAT = 4;
	static final byte DOUBLE = 5;
	static final byte STRING1 = 6;
	static final byte STRING4 = 7;
	static final byte MAP = 8;
	static final byte LIST = 9;
	static final byte STRUCT_BEGIN = 10;
	static final byte STRUCT_END = 11;
	static final byte ZERO_TAG = 12;
	static final byte SIMPLE_LIST = 13;

	public abstract void readFrom(c in);

	public abstract void writeTo(d out);

	/**
	 * Appends the public fields, one per line, indented by level tabs.
	 */
	public void display(StringBuilder sb, int level) {
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			for (int i = 0; i < level; i++) {
				sb.append('\t');
			}
			Object value;
			try {
				value = field.get(this);
			} catch (IllegalAccessException e) {
				value = "?";
			}
			sb.append(field.getName()).append(": ");
			if (value instanceof JceStruct) {
				sb.append('\n');
				((JceStruct) value).display(sb, level + 1);
				continue;
			}
			sb.append(value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : value).append('\n');
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('\n');
		display(sb, 1);
		return sb.toString();
	}
}
