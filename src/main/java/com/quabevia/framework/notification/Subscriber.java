/*
 * Callback contract for events that NotificationCenter delivers.
 */
package com.quabevia.framework.notification;

/**
 * 事件的接收者, onEvent在主线程中调用
 */
public interface Subscriber<T> {
	void onEvent(T event);
}
