/*
 * Binder interface for PushLocalService with two calls. Stub is the service-side base: it attaches
 * itself under the descriptor, so in-process callers get it directly. onTransact maps
 * FIRST_CALL_TRANSACTION to checkConnection and the next code to receiveMessage, reading the long
 * and then the string in the order Proxy writes them. Across processes, asInterface returns a
 * Proxy that writes the same token and codes.
 */
package com.qihoo.pushsdk.cx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** PushLocalService's binder (the Java an AIDL file of these two calls would give). */
public interface RemoteService extends IInterface {
    void checkConnection() throws RemoteException;

    void receiveMessage(long messageId, String content) throws RemoteException;

    abstract class Stub extends Binder implements RemoteService {
        private static final String DESCRIPTOR = "com.qihoo.pushsdk.cx.RemoteService";

        public Stub() {
            // After attaching, queryLocalInterface returns this object in the same process, so
            // asInterface hands it out without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteService ? (RemoteService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                // enforceInterface rejects a parcel whose interface token does not match this
                // descriptor.
                data.enforceInterface(DESCRIPTOR);
                checkConnection();
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                data.enforceInterface(DESCRIPTOR);
                receiveMessage(data.readLong(), data.readString());
            } else {
                // Codes other than these two fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            // Marks the reply successful, so the caller's readException returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements RemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void checkConnection() throws RemoteException {
                call(FIRST_CALL_TRANSACTION, 0, null, false);
            }

            @Override
            public void receiveMessage(long messageId, String content) throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 1, messageId, content, true);
            }

            /**
             * withArgs is false for checkConnection, whose id and text are then ignored; writing
             * the long before the string matches the read order in onTransact.
             */
            private void call(int code, long id, String text, boolean withArgs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withArgs) {
                        data.writeLong(id);
                        data.writeString(text);
                    }
                    // Flag 0 makes this a two-way call that waits for the service to finish.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
