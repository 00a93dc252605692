/*
 * Hosts the sync adapter that the system binds when periodic sync for the app's account runs.
 * Every creation of the service first calls PushService.checkConnection, so each sync-triggered
 * start also checks the push connection. The adapter is static and created only once under
 * SYNC_LOCK, so later service instances reuse it.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.LogUtils;

public class SyncService extends Service {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Guards the lazy creation of the static adapter so concurrent onCreate calls build only one.
     */
    private static final Object SYNC_LOCK = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "SyncService onBind");
        if (syncAdapter == null) {
            return null;
        }
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "SyncService onCreate");
        // Runs on every onCreate, before and independent of whether the adapter already exists.
        PushService.checkConnection(this);
        synchronized (SYNC_LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
