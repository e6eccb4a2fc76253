package com.tencent.base.os.clock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot alarm: a() starts it, and after its delay it tells its listener once, on the clock's
 * timer thread, unless b() cancelled it first. It can be started again after it went off.
 */
public class c {

	private static final Timer timer = new Timer("Wns.Clock", true);

	private final long delay;
	private final d listener;
	private TimerTask task;

	public c(long delay, d listener) {
		this.delay = delay;
		this.listener = listener;
	}

	/** Starts the alarm, or restarts it when it is pending. */
	public synchronized void a() {
		b();
		task = new TimerTask() {
			@Override
			public void run() {
				synchronized (c.this) {
					task = null;
				}
				listener.a(c.this);
			}
		};
		timer.schedule(task, Math.max(0L, delay));
	}

	/** Cancels the alarm if it has not gone off. */
	public synchronized void b() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public long getDelay() {
		return delay;
	}
}
