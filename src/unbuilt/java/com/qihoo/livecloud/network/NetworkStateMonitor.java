/*
 * Keeps a process-wide set of listeners and notifies them whenever Android broadcasts a
 * connectivity change. Adding the first listener registers a broadcast receiver on the application
 * context. Removing the last listener unregisters it and clears the shared instance. On each
 * broadcast the receiver reads the active network and passes it, with a type string from NetUtil,
 * to every listener. All access to the set and every listener call happen under the set's own
 * lock.
 */
package com.qihoo.livecloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.NetUtil;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateMonitor {
    private static final String TAG = "LiveCloud_NetworkStateMonitor";

    /**
     * A HashSet, so adding the same listener twice keeps one entry and it is notified once per
     * broadcast.
     */
    private final Set<NetworkChangeListener> mNetworkChangeListenerSet =
            new HashSet<NetworkChangeListener>();
    private static NetworkStateMonitor instance = null;

    private NetworkStateMonitor() {
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one monitor. After the last
     * listener is removed the field is null again, and the next call builds a fresh monitor with
     * an empty set.
     */
    public static synchronized NetworkStateMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
        return instance;
    }

    public interface NetworkChangeListener {
        /**
         * info is null when the platform reports no active network, so listeners must handle a
         * null argument.
         */
        void onNetworkChange(NetworkInfo info, String networkType);
    }

    /**
     * Registered only while the set is non-empty; see the two register methods below.
     */
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.d(TAG,"LiveCloud_NetworkStateMonitor, onNetworkChange");
                try {
                    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connMgr.getActiveNetworkInfo();
                    // Listeners run while the set lock is held. Iteration runs over a copy, so a
                    // listener may add or remove listeners here without affecting delivery.
                    synchronized (mNetworkChangeListenerSet) {
                        for (NetworkChangeListener listener : new HashSet<NetworkChangeListener>(mNetworkChangeListenerSet)) {
                            try {
                                // The type string is recomputed for each listener rather than once
                                // per broadcast.
                                listener.onNetworkChange(info, NetUtil.getNetWorkTypeToString(context));
                            }catch (Throwable e){
                                Logger.e("Logger",e.getMessage());
                            }
                        }
                    }
                }catch(Throwable e){
                    Logger.e("Logger",e.getMessage());
                }
            }
        }
    };

    private void registerNetReceiver(Context context) {
        Logger.d(TAG,"LiveCloud_NetworkStateMonitor, registerNetReceiver");
        if (context != null) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                // The application context is used both here and when unregistering, so both calls
                // act on the same registration whatever context the caller passed.
                context.getApplicationContext().registerReceiver(mNetReceiver, filter);
            }catch (Throwable e){
                Logger.e(TAG,"LiveCloud_NetworkStateMonitor, registerNetReceiver failed! "+e.getMessage());
            }
        }else {
            Logger.e(TAG,"LiveCloud_NetworkStateMonitor, registerNetReceiver failed, context is null!");
        }
    }

    private void unRegisterNetReceiver(Context context) {
        Logger.d(TAG,"LiveCloud_NetworkStateMonitor, unRegisterNetReceiver");
        if (mNetReceiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(mNetReceiver);
            } catch (Exception e) {
                Logger.e(TAG, "LiveCloud_NetworkStateMonitor," + e.getMessage());
            }
        }
        // The old object stays usable by anyone holding it, but getInstance no longer returns it.
        instance = null;
    }

    public void registerNetworkChangeListener(Context context, NetworkChangeListener listener) {
        Logger.d(TAG,"LiveCloud_NetworkStateMonitor, registerNetworkChangeListener");
        if (context != null && listener != null) {
            synchronized (mNetworkChangeListenerSet) {
                // Checked before the add, so the receiver is registered only on the empty-to-one
                // transition. With listeners A then B, only adding A registers it.
                boolean isEmpty = mNetworkChangeListenerSet.isEmpty();
                mNetworkChangeListenerSet.add(listener);
                if (isEmpty) {
                    registerNetReceiver(context);
                }
            }
        }
    }

    public void unRegisterNetworkChangeListener(Context context, NetworkChangeListener listener) {
        Logger.d(TAG,"LiveCloud_NetworkStateMonitor, unRegisterNetworkChangeListener");
        if (context != null && listener != null) {
            synchronized (mNetworkChangeListenerSet) {
                mNetworkChangeListenerSet.remove(listener);
                // Removing an unknown listener from an empty set also reaches this branch and
                // unregisters again. Any failure there is caught and logged.
                if (mNetworkChangeListenerSet.isEmpty()) {
                    unRegisterNetReceiver(context);
                }
            }
        }
    }

}
