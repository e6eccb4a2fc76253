/*
 * Runs on the thread startLoad starts and picks a path from the location table's row count: import
 * when empty, reuse when the count reaches a fixed threshold, else clear both tables and
 * re-import.
 */
package com.quabevia.mobile.app;

import com.quabevia.framework.log.NLog;

class CacheLoadTask implements Runnable {
	final LocatHelper owner;

	CacheLoadTask(LocatHelper l) {
		this.owner = l;
	}

	@Override
	public void run() {
		try {
			long count = owner.locatDao.count();
			NLog.d("LocatHelper", "********local count=%s", count);
			if (count == 0) {
				owner.extractData();
			} else if (count >= 319740) {
				owner.loaded = true;
				owner.refreshCaches();
			} else {
				owner.areaDao.clearTable();
				owner.locatDao.clearTable();
				owner.extractData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
