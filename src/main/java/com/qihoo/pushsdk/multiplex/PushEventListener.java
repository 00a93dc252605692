package com.qihoo.pushsdk.multiplex;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo.pushsdk.cx.ICheckConnection;
import com.qihoo.pushsdk.cx.PushServiceInterface;

/** What MultiplexingManager tells the push service it watches, and the binder that service hands out. */
public interface PushEventListener {
    /** Another app's push service stepped back: this one may run. Nothing to do by default. */
    default void onPushStart() {
    }

    /** Another app's push service runs: this one steps back. Nothing to do by default. */
    default void onPushExit() {
    }

    /** The push service's binder: a start request from PushLocalService, a check from the keep-alive jobs. */
    abstract class Callback extends Binder implements PushServiceInterface, ICheckConnection {
        public Callback() {
            attachInterface(this, DESCRIPTOR);
        }

        public abstract void onStartRequest(String appId, String userId);

        public abstract void onRestartRequest();

        @Override
        public void registerClient(String appId, String userId) {
            onStartRequest(appId, userId);
        }

        @Override
        public void checkConnection() {
            onRestartRequest();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == CHECK_CONNECTION) {
                data.enforceInterface(DESCRIPTOR);
                checkConnection();
            } else if (code == REGISTER_CLIENT) {
                data.enforceInterface(DESCRIPTOR);
                registerClient(data.readString(), data.readString());
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }
    }
}
