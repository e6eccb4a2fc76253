package com.quabevia.mobile.service;

import android.content.Intent;
import android.os.IBinder;

import com.quabevia.mobile.account.SyncAdapter;

/**
 * Define a Service that returns an SyncAdapter object in onBind()
 */
public class SyncService extends BaseService {
    private static final Object SYNC_LOCK = new Object();

    // Storage for an instance of the sync adapter
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock ensures that only one SyncAdapter is built, even if onCreate runs again or on
        // another thread.
        synchronized (SYNC_LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This relies on onCreate having run first, which sets the static adapter before any bind.
        return syncAdapter.getSyncAdapterBinder();
    }
}
