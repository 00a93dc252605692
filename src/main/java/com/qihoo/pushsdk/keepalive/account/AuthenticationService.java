/*
 * Hosts AccountAuthenticator in a bindable service so the system account manager can reach it:
 * onCreate builds the authenticator and onBind hands out its binder, returning null while none
 * exists.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.pushsdk.utils.LogUtils;

public class AuthenticationService extends Service {

    private static final String TAG = AuthenticationService.class.getSimpleName();
    private AccountAuthenticator authenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        if (authenticator == null) {
            return null;
        }
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "AuthenticationService onCreate");
        super.onCreate();
        // A new authenticator is built for each service instance, using the service itself as its
        // context.
        authenticator = new AccountAuthenticator(this);
    }
}
