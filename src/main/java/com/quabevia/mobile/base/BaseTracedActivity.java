package com.quabevia.mobile.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps a static stack of weak references to every created activity, newest first, so that groups
 * of activities can be found or finished.
 */
public class BaseTracedActivity extends FragmentActivity implements View.OnClickListener {
	private ActivityRef activityRef;
	static ReferenceQueue<Activity> queue = new ReferenceQueue<Activity>();
	static LinkedList<ActivityRef> activities = new LinkedList<ActivityRef>();
	
	private static class ActivityRef extends WeakReference<Activity> {
		public ActivityRef(Activity r, ReferenceQueue<? super Activity> q) {
			super(r, q);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = new ActivityRef(this, queue);
		// On SDK 8 and below nothing is pushed, so the stack stays empty and the static helpers do
		// nothing.
		if(Build.VERSION.SDK_INT > 8) {
			activities.push(activityRef);
		}
	}

	/** Remove inaccessible ActivityRef from the stack. */
	@SuppressWarnings("unchecked")
	private static void purgeDeadRefs() {
		// Drains every reference the collector has cleared since the last call.
		while (true) {
			ActivityRef ref = (ActivityRef) queue.poll();
			if (ref == null) {
				break;
			}
			activities.remove(ref);
		}
	}

	/** Returns the number of Activitys which are still alive.
	 * @return the number of activities
	 */
	public static int countAlive() {
		int count = 0;
		for(ActivityRef ref : activities)
			if(ref != null && ref.get() != null)
				count++;
		return count;
	}
	
	/** Returns the number of Activitys still alive in the given task.
	 * @return the number of activities
	 */
	public static int countByTaskId(int id) {
		int count = 0;
		for(ActivityRef ref : activities) {
			if(ref != null && ref.get() != null) {
				if(ref.get().getTaskId() == id)
					count++;
			}
		}
		return count;
	}

	/** Finish all contained Activitys. */
	public static void finishAll() {
		// Purged first so the loop only meets references that were still live at that point.
		purgeDeadRefs();
		for(ActivityRef ref : activities) {
			if(ref != null && ref.get() != null) {
				Activity activity = ref.get();
				if(!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		// Every entry is dropped, including activities that were already finishing.
		activities.clear();
	}
	
	/**
	 * Returns the most recently created Activity that is still alive, or null.
	 * @return the current top Activity
	 */
	public static Activity getTopActivity() {
		ActivityRef ref = null;
		while ((ref = activities.peek()) != null) {
			Activity activity = ref.get();
			if (activity != null) {
				return activity;
			}
			if(Build.VERSION.SDK_INT > 8) activities.pop();
		}
		return null;
	}
	
	/**
	 * Finish all contained Activitys.
	 * @param o Activity to keep alive 
	 */
	protected static void finishOthers(Activity o) {
		purgeDeadRefs();
		for(Iterator<ActivityRef> it = activities.iterator(); it.hasNext();) {
			ActivityRef ref = it.next();
			if(ref != null && ref.get() != null) {
				Activity activity = ref.get();
				if(activity != o && !activity.isFinishing()) {
					activity.finish();
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Finish all contained Activitys.
	 * @param o class of Activitys to keep alive 
	 */
	protected static void finishExcept(List<Class <? extends Activity>> o) {
		purgeDeadRefs();
		for(Iterator<ActivityRef> it = activities.iterator(); it.hasNext();) {
			ActivityRef ref = it.next();
			if(ref != null && ref.get() != null) {
				Activity activity = ref.get();
				if(!o.contains(activity.getClass()) && !activity.isFinishing()) {
					activity.finish();
					it.remove();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so finish helpers no longer see this instance.
		activities.remove(activityRef);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * True between onResume and onPause.
	 */
	private boolean resumed;
	protected boolean isTracedResumed() {
		return resumed;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		resumed = false;
	}
	
}
