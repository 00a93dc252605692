/*
 * Client view of PushService's binder with the single checkConnection call. asInterface returns
 * the in-process object when the binder is local, and otherwise wraps it in
 * PushServiceInterface.Proxy, which sends the call as a transaction.
 */
package com.qihoo.pushsdk.cx;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** PushService's binder as the keep-alive services call it (see PushServiceInterface). */
public interface ICheckConnection extends IInterface {
    void checkConnection() throws RemoteException;

    final class Stub {
        public static ICheckConnection asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(PushServiceInterface.DESCRIPTOR);
            return local instanceof ICheckConnection ? (ICheckConnection) local : new PushServiceInterface.Proxy(binder);
        }
    }
}
