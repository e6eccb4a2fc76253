package com.tencent.base.util;

/**
 * Holds one lazily created instance: create() runs once, on the first get().
 */
public abstract class Singleton {

	private volatile Object instance;

	protected abstract Object create();

	public final Object get() {
		Object result = instance;
		if (result == null) {
			synchronized (this) {
				result = instance;
				if (result == null) {
					result = create();
					instance = result;
				}
			}
		}
		return result;
	}
}
