/*
 * Tracks live services built on this base in a static stack of weak references, so stopAll can ask
 * each still-reachable one to stop itself; references cleared by the garbage collector arrive on a
 * shared queue and are dropped from the list before stopping.
 */
package com.quabevia.mobile.base;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class BaseTracedService extends Service {
	private ServiceRef serviceRef;
	
	static ReferenceQueue<Service> queue = new ReferenceQueue<Service>();
	static LinkedList<ServiceRef> services = new LinkedList<ServiceRef>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		serviceRef = new ServiceRef(this, queue);
		// On API level 8 and lower the service is never pushed, so stopAll does not reach it.
		if(Build.VERSION.SDK_INT > 8) {
			services.push(serviceRef);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		services.remove(serviceRef);
	}

	// Remove inaccessible ServiceRef from the stack
	@SuppressWarnings("unchecked")
	private static void purgeDeadRefs() {
		while (true) {
			ServiceRef ref = (ServiceRef) queue.poll();
			if (ref == null) {
				break;
			}
			services.remove(ref);
		}
	}

	public static void stopAll() {
		purgeDeadRefs();
		for (ServiceRef ref : services) {
			if (ref != null && ref.get() != null) {
				Service service = ref.get();
				service.stopSelf();
			}
		}
		services.clear();
	}

	private static class ServiceRef extends WeakReference<Service> {
		public ServiceRef(Service r, ReferenceQueue<? super Service> q) {
			super(r, q);
		}
	}
	
}
