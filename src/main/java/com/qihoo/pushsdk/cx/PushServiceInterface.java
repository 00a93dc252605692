/*
 * Client proxy for PushService's binder: checkConnection and registerClient become binder
 * transactions under one descriptor. asInterface prefers a local object, and otherwise returns a
 * Proxy. That Proxy also implements ICheckConnection, so one wrapper serves both interfaces. Each
 * call writes the interface token, adds the two strings only for registration, transacts
 * synchronously and rethrows any exception the service wrote into the reply.
 */
package com.qihoo.pushsdk.cx;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * PushService's binder as PushLocalService calls it (the Java an AIDL file would give). The same
 * binder answers ICheckConnection; both share this descriptor and its codes.
 */
public interface PushServiceInterface extends IInterface {
    String DESCRIPTOR = "com.qihoo.pushsdk.cx.PushService";
    /**
     * The service must decode with the same codes and descriptor: checkConnection is
     * FIRST_CALL_TRANSACTION and registerClient the code after it.
     */
    int CHECK_CONNECTION = IBinder.FIRST_CALL_TRANSACTION;
    int REGISTER_CLIENT = IBinder.FIRST_CALL_TRANSACTION + 1;

    void registerClient(String appId, String userId) throws RemoteException;

    class Proxy implements PushServiceInterface, ICheckConnection {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        public static PushServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PushServiceInterface ? (PushServiceInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void checkConnection() throws RemoteException {
            call(CHECK_CONNECTION, null, null);
        }

        @Override
        public void registerClient(String appId, String userId) throws RemoteException {
            call(REGISTER_CLIENT, appId, userId);
        }

        private void call(int code, String appId, String userId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (code == REGISTER_CLIENT) {
                    data.writeString(appId);
                    data.writeString(userId);
                }
                remote.transact(code, data, reply, 0);
                // Rethrows an exception the service recorded in the reply.
                reply.readException();
            } finally {
                // Both parcels return to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }
    }
}
