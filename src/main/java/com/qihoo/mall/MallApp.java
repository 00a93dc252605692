/*
 * Application class that enables multidex, then hands startup and teardown to the MallInitializer
 * singleton.
 */
package com.qihoo.mall;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public final class MallApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time the initializer runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MallInitializer.INSTANCE.init(this);
        MallInitializer.INSTANCE.initOnMainProcess();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MallInitializer.INSTANCE.unregister();
    }
}
