/*
 * Routes each event to the subscribers registered for its exact class and always calls them on the
 * main thread. Subscribers sit in a copy-on-write list per class inside a concurrent map. publish
 * calls dispatch at once on the main thread and otherwise posts the dispatch there. A dispatch
 * walks a snapshot of the list.
 */
package com.quabevia.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件中心: 按事件对象的类分发给订阅者, 每个订阅者一次, 在主线程中回调.
 * 发布可以在任意线程; 在主线程发布时立即分发, 否则投递到主线程.
 */
public class NotificationCenter {
	private static final NotificationCenter sDefault = new NotificationCenter();

	private final Map<Class<?>, CopyOnWriteArrayList<Subscriber<?>>> mSubscribers = new ConcurrentHashMap<>();

	public static NotificationCenter defaultCenter() {
		return sDefault;
	}

	public void subscriber(Class<?> type, Subscriber<?> subscriber) {
		if (type == null || subscriber == null) {
			return;
		}
		// addIfAbsent keeps a subscriber from being listed twice for one class, so it gets each
		// event once.
		mSubscribers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<Subscriber<?>>()).addIfAbsent(subscriber);
	}

	public void unsubscribe(Class<?> type, Subscriber<?> subscriber) {
		List<Subscriber<?>> list = type == null ? null : mSubscribers.get(type);
		if (list != null) {
			list.remove(subscriber);
		}
	}

	public void publish(final Object event) {
		if (event == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(event);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dispatch(event);
				}
			});
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void dispatch(Object event) {
		// The lookup uses the exact runtime class, so an event of a subclass does not reach
		// subscribers of its superclass.
		List<Subscriber<?>> list = mSubscribers.get(event.getClass());
		if (list == null) {
			return;
		}
		for (Subscriber subscriber : list) {
			// 分发过程中被取消订阅的不再收到
			if (list.contains(subscriber)) {
				subscriber.onEvent(event);
			}
		}
	}
}
