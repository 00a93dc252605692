package com.qihoo.pushsdk.config;

import android.content.Context;

import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.ThreadExecutorUtils;

/** Loads the session config in the background and tells the push client the result. */
public class ConfigDispatcher {

    public interface Listener {
        /** errorCode: 0 loaded, 1 no network, 2 the dispatch server failed. */
        void onConfigLoad(ConfigLoader loader, SessionInfo info, boolean succ, int errorCode, boolean isSorted);
    }

    private static ConfigDispatcher instance;
    private final ConfigLoader loader;

    private ConfigDispatcher(Context context) {
        loader = new ConfigLoader(context);
    }

    public static synchronized ConfigDispatcher getInstance(Context context) {
        if (instance == null || instance.loader.context() != context) {
            instance = new ConfigDispatcher(context);
        }
        return instance;
    }

    /** The client always forces a fresh load: a new connection asks the dispatch server again. */
    public void requestConfig(final Listener listener, final boolean force) {
        ThreadExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (AndroidUtils.getDetailNetworkTypeCode(loader.context()) == 0) {
                    listener.onConfigLoad(loader, null, false, 1, false);
                    return;
                }
                try {
                    SessionInfo info = loader.load();
                    PushConfigStore.getInstance().setTimestamp(info.getTimestamp());
                    listener.onConfigLoad(loader, info, true, 0, false);
                } catch (Exception e) {
                    LogUtils.e("ConfigDispatcher", "dispatch failed", e);
                    listener.onConfigLoad(loader, null, false, 2, false);
                }
            }
        });
    }
}
