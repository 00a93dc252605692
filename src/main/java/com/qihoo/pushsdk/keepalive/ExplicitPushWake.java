/*
 * Runs the push connection check in response to system broadcasts registered at runtime. Both
 * receivers call wakePushService, which allows at most one check per 30 seconds and runs
 * PushService.checkConnection on ThreadExecutorUtils's executor rather than on the receiver's
 * thread. registerReceivers and unregisterReceivers track each receiver with its own flag, so
 * repeated calls neither register a receiver twice nor unregister one that was never registered.
 * Both registrations are made on the context given to the constructor.
 */
package com.qihoo.pushsdk.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.ThreadExecutorUtils;

/**
 * 动态注册BroadcastReceiver来起我们的push服务
 */
public class ExplicitPushWake {
    private Context context;
    private BroadcastReceiver commonReceiver;
    private BroadcastReceiver packageReceiver;
    private boolean commonRegistered = false;
    private boolean packageRegistered = false;
    private static final String TAG = ExplicitPushWake.class.getSimpleName();
    /**
     * Static, so the 30-second limit is shared by every instance in the process; it starts at 0,
     * so the first broadcast always passes.
     */
    private static Long lastWakeTime = 0L;

    public ExplicitPushWake(Context context) {
        this.context = context;
        commonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.d("ExplicitPushWake", intent.getAction());
                wakePushService();
            }
        };
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.d("ExplicitPushWake", intent.getAction());
                wakePushService();
            }
        };
    }

    private void wakePushService() {
        try {
            // Example: last wake at 100 000 ms and a broadcast at 120 000 ms give a difference of
            // 20 000 < 30 000, so the call returns without a check and without updating
            // lastWakeTime. Math.abs also blocks wakes when the clock has moved back by less than
            // 30 s.
            if(Math.abs(lastWakeTime - System.currentTimeMillis()) < 30 * 1000) {
                return; // 30S内防卡
            }
            final Context appContext = context;
            ThreadExecutorUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PushService.checkConnection(appContext);
                }
            });
        } catch (Throwable e) {
        }
        // Updated only when the limit let the call through, including when execute threw, so a
        // failed submit still blocks wakes for the next 30 s.
        lastWakeTime = System.currentTimeMillis();
    }

    /**
     * 这里是没有特殊权限可以申请的正常的系统级的广播
     */
    public void registerReceivers() {
        if (!commonRegistered) {
            IntentFilter commonFilter = new IntentFilter();
            // From API 24 the connectivity action reaches only receivers registered at runtime, so
            // it is added here for those versions.
            if (Build.VERSION.SDK_INT >= 24) {
                //网络连接状态的改变
                commonFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            }

            // Below API 26 nothing else is added. On API 21–23 the filter stays empty, so the
            // common receiver is not registered there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //电池状态变化、设备充电时
                commonFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                commonFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                commonFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                //每分钟一次的时间广播
                commonFilter.addAction(Intent.ACTION_TIME_TICK);
                /*USB状态变化时*/
                commonFilter.addAction("android.hardware.usb.action.USB_STATE");
                // 解锁后
                commonFilter.addAction(Intent.ACTION_USER_PRESENT);

                commonFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                commonFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                commonFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

                if (PushClientConfig.isUseSigStrToKeepAlive()) {
                    commonFilter.addAction("android.intent.action.SIG_STR");
                }
            }

            // The flag is set only after registerReceiver returns. If registration throws, the
            // flag stays false and a later call tries again.
            if (commonFilter.countActions() > 0) {
                LogUtils.d(TAG, "registe common explicitpushwake");
                context.registerReceiver(commonReceiver, commonFilter);

                commonRegistered = true;
            }
        }

        if (!packageRegistered) {
            IntentFilter packageFilter = new IntentFilter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 应用安装或卸载时
                packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a "package:" data URI, and a filter without this scheme
                // matches none of them.
                packageFilter.addDataScheme("package");
            }

            if (packageFilter.countActions() > 0) {
                LogUtils.d(TAG, "registe pkg explicitpushwake");
                context.registerReceiver(packageReceiver, packageFilter);

                packageRegistered = true;
            }
        }
    }

    public void unregisterReceivers() {
        // One try covers both receivers. If the first unregister throws, the exception is
        // swallowed and the package receiver stays registered with its flag still true.
        try {
            if (commonRegistered) {
                context.unregisterReceiver(commonReceiver);
                commonRegistered = false;
            }
            if(packageRegistered){
                context.unregisterReceiver(this.packageReceiver);
                packageRegistered = false;
            }
        } catch (Exception e) {
        }
    }
}
