/*
 * toString returns the concrete class's simple name, such as "ContactEvent", for logging.
 */
package com.quabevia.mobile.data.base;

/**
 * 事件数据的基类：NotificationCenter 按具体的子类分发，订阅者收到后按 instanceof 区分。
 */
public abstract class LegacyData {

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
