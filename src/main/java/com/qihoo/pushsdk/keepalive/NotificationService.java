package com.qihoo.pushsdk.keepalive;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.qihoo.pushsdk.cx.ICheckConnection;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

/**
 * 通过NotificationListenerService来唤醒
 * 通知栏通知被移除/被创建时会起作用
 */
public class NotificationService extends NotificationListenerService{

    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Starting from creation time means the first check can happen only one minute after the
     * listener is created.
     */
    private long mLastTime = System.currentTimeMillis();
    private long mNowTime;
    private long ONE_MINUTE = 60 * 1000;
    private ICheckConnection mCheckInterface;
    private boolean mHasBind = false;

    /**
     * Runs at most once per minute when notifications are posted or removed. Math.abs also lets a
     * clock that was set backwards through.
     */
    private void checkConn() {
        mNowTime = System.currentTimeMillis();
        if (Math.abs(mNowTime - mLastTime) >= ONE_MINUTE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later while the app is in the background, the check goes through a
                // binding to PushService instead of a direct call.
                if(!AndroidUtils.isAppForeground(this)){
                    try{
                        if(!mHasBind || mCheckInterface == null) {
                            PushService.bindPushService(this, mServiceConn);
                        }else{
                            mCheckInterface.checkConnection();
                            // Returning here leaves mLastTime unchanged, so while bound, every
                            // later notification passes the one-minute test again.
                            return;
                        }
                    }catch(Exception e){
                        QDasManager.onError(this, e, "error_qihoo");
                    }
                }else{
                    PushService.checkConnection(this);
                }
            }else{
                PushService.checkConnection(this);
            }
            // Reached after a bind attempt too, even a failed one, so the next attempt waits
            // another minute.
            mLastTime = mNowTime;
        }
    }

    @Override
    public void onDestroy() {
        try{
            // unbindService throws if the connection was never bound, and that is caught here.
            unbindService(mServiceConn);
            mHasBind = false;
        }catch(Exception e){
            QDasManager.onError(this, e, "error_qihoo");
        }
        super.onDestroy();
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, the first check runs right away. Later checks reuse mCheckInterface
            // until the connection drops.
            mCheckInterface = ICheckConnection.Stub.asInterface(service);
            mHasBind = true;
            try {
                if (mCheckInterface != null) {
                    mCheckInterface.checkConnection();
                }
            }catch(Exception e){
                QDasManager.onError(NotificationService.this, e, "error_qihoo");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCheckInterface = null;
            mHasBind = false;
        }
    };

    /**
     * The base implementation forwards to the single-argument overload, so the throttled check
     * below still runs.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn, NotificationListenerService.RankingMap ranking) {
        super.onNotificationPosted(sbn, ranking);
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn, NotificationListenerService.RankingMap ranking) {
        super.onNotificationRemoved(sbn, ranking);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtils.d(TAG, "onNotificationPosted");
        try {
            checkConn();
        } catch (Throwable e) {
            QDasManager.onError(NotificationService.this, e, "error_qihoo");
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtils.d(TAG, "onNotificationRemoved");
        try {
            checkConn();
        } catch (Throwable e) {
            QDasManager.onError(NotificationService.this, e, "error_qihoo");
        }
    }
}
