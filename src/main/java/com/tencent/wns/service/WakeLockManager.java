package com.tencent.wns.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Keeps the device awake while the service works in the background: acquire takes a partial
 * wake lock that ends by itself after its life, and gives its id for release (-1 when none could
 * be taken; releasing -1 does nothing).
 */
public class WakeLockManager {

	private static final WakeLockManager instance = new WakeLockManager();

	private final SparseArray<PowerManager.WakeLock> locks = new SparseArray<PowerManager.WakeLock>();
	/**
	 * Ids start at 1 and only grow, so -1 never names a lock.
	 */
	private int nextId = 1;

	public static WakeLockManager getInstance() {
		return instance;
	}

	public synchronized int acquire(Context context, long lifeMs) {
		if (context == null) {
			return -1;
		}
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				return -1;
			}
			PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wns:recv");
			lock.setReferenceCounted(false);
			// The timeout frees the lock even if release is never called; the entry stays in the
			// map until released.
			lock.acquire(lifeMs);
			int id = nextId++;
			locks.put(id, lock);
			return id;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public synchronized void release(int id) {
		if (id < 0) {
			return;
		}
		PowerManager.WakeLock lock = locks.get(id);
		locks.remove(id);
		// A lock whose timeout has run out is no longer held and is not released again; an unknown
		// id does nothing.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
