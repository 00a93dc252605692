/*
 * A single process-wide entry point switches three keep-alive mechanisms: JobScheduler jobs, the
 * broadcast receivers of ExplicitPushWake, and account sync. getInstance creates one instance that
 * holds the context of its first caller and ignores contexts passed later. The enable methods
 * write the component states on every call, for both on and off. stopExplicitWake undoes
 * startExplicitWake on the same ExplicitPushWake object.
 */
package com.qihoo.pushsdk.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.keepalive.account.AuthenticationService;
import com.qihoo.pushsdk.keepalive.account.AccountSyncUtil;
import com.qihoo.pushsdk.keepalive.account.SyncService;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

/**
 * 保活方式的开关入口：JobScheduler、ExplicitPushWake、账户同步
 */
public class KeepAliveManager {

    private static final String TAG = KeepAliveManager.class.getSimpleName();
    private static KeepAliveManager instance;
    public static boolean jobSchedulerEnabled = true;
    public static boolean accountSyncEnabled = true;
    public static boolean pushWakeEnabled = true;
    private Context context;
    private ExplicitPushWake explicitWake;

    private KeepAliveManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock; the stored context is the one from the first
     * call.
     */
    public static KeepAliveManager getInstance(Context context) {
        if (instance == null) {
            synchronized (KeepAliveManager.class) {
                if (instance == null) {
                    instance = new KeepAliveManager(context);
                }
            }
        }
        return instance;
    }

    private static void initJobService(Context aContext, boolean isAllow) {
        try {
            LogUtils.d(TAG, "initJobService sdk int:" + Build.VERSION.SDK_INT);

            // Below API 21 there is no JobScheduler, so the job service component is disabled
            // there whatever isAllow is. The class is named by a string here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                PackageManager packageManager = aContext.getPackageManager();
                ComponentName componentName = new ComponentName(aContext.getPackageName(), "com.qihoo.pushsdk.keepalive.PushJobService");
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                JobScheduleHelper.setJobsEnabled(aContext, isAllow);
            }

        } catch (Throwable e) {
            QDasManager.onError(aContext, e, "error_qihoo");
        }
    }

    private boolean setAccountComponentsEnabled(boolean isEnable) {
        // 开关都需要设置
        try {
            // The sync service and the authentication service are switched together. The method
            // returns true even when the catch ran.
            PackageManager pm = context.getApplicationContext().getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext().getPackageName(), SyncService.class.getName()), isEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext().getPackageName(), AuthenticationService.class.getName()), isEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
        return true;
    }

    public void startExplicitWake() {
        // Created once and reused. Calling start after stop registers the same receivers again,
        // and a second start without a stop does nothing because of ExplicitPushWake's flags.
        if (explicitWake == null) {
            explicitWake = new ExplicitPushWake(context);
        }
        explicitWake.registerReceivers(); // 动态注册
    }

    public void enableJobServiceKeepAlive(boolean isAllow) {
        LogUtils.d(TAG, String.format("enableJobServiceKeepAlive enable:%b", isAllow));
        // 设置能不能用都得设置一遍
        initJobService(context, isAllow);
    }

    /**
     * Does nothing if startExplicitWake was never called.
     */
    public void stopExplicitWake() {
        if (explicitWake != null) {
            explicitWake.unregisterReceivers();
        }
    }

    public void enableAccountSyncKeepAlive(boolean isAllow) {
        LogUtils.d(TAG, String.format("enableAccountSyncKeepAlive enable:%b", isAllow));
        setAccountComponentsEnabled(isAllow);
        // Disabling only turns the components off; nothing here removes the account.
        if (isAllow) { // 增加push账户
            LogUtils.d(TAG, "enableAccountSyncKeepAlive addPushAccount");
            AccountSyncUtil.enableAccountSync(context);
        }
    }
}
