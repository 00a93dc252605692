/*
 * Counts alive events for the getui, jpush and umeng push processes as analytics sent through
 * QDasManager. onCreate resolves each provider's process name from the manifest and falls back to
 * a package-suffixed default; it reports an error when any of the three runs in the main process.
 * onStartCommand then reads the "process" extra of the first start intent and matches it against
 * the three names. On a match, if that provider's timestamp in SharePreferenceUtils is at least an
 * hour old, it stores the new time and sends that provider's event key.
 */
package com.qihoo.pushsdk.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.DateUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

/**
 * 统计第三方推送进程的存活事件
 */
public class DaemonService extends Service {
    /**
     * Cleared after the first onStartCommand of this service instance, whether or not an event was
     * sent, so later start intents are ignored until the service is created again.
     */
    private boolean needsAliveCheck = true;
    private String getuiProcessName ;
    private String jpushProcessName ;
    private String umengProcessName ;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When the manifest gives no process for the provider's service, the name becomes
        // "<package>:pushservice"; the same fallback follows below with ":mult" and ":channel".
        String process = AndroidUtils.getServiceProcessName(this,"com.igexin.sdk.PushService");
        getuiProcessName = TextUtils.isEmpty(process)?getPackageName()+":pushservice":process;

        process = AndroidUtils.getServiceProcessName(this,"cn.jpush.android.service.PushService");
        jpushProcessName = TextUtils.isEmpty(process)?getPackageName()+":mult":process;

        process = AndroidUtils.getServiceProcessName(this,"com.umeng.message.UmengIntentService");
        umengProcessName =  TextUtils.isEmpty(process)?getPackageName()+":channel":process;

        try{
            // A name equal to the package name means the provider shares the main process. The
            // exception is caught at once, so the condition is only logged and reported under
            // "error_qihoo" and creation continues.
            if(getuiProcessName.equals(getPackageName())
                    || jpushProcessName.equals(getPackageName())
                    || umengProcessName.equals(getPackageName()))
            {
                throw new Exception("third party push should be in separate process");
            }
        }catch(Exception e){
            e.printStackTrace();
            QDasManager.onError(this, e, "error_qihoo");
        }
    }

    @Override
    public int onStartCommand(Intent aIntent, int flags, int startId) {
        if (needsAliveCheck) {
            try {
                String processName = null;
                String aliveEventKey = null;
                if (aIntent != null) {
                    processName = aIntent.getStringExtra("process");
                    if (!TextUtils.isEmpty(processName)) {
                        // Names are compared in the order getui, jpush, umeng, and a name matching
                        // none of them sends nothing. The check passes when hoursBetween reports
                        // at least 1 between the stored time and now.
                        long nowTime = System.currentTimeMillis();
                        if (processName.equals(getuiProcessName)) {
                            if (DateUtils.hoursBetween(SharePreferenceUtils.getInstance(this).getGetuiAliveEventTime(), nowTime) >= 1) {
                                // The time is stored before the event is sent, so if sending
                                // throws, no second attempt is made within the hour.
                                SharePreferenceUtils.getInstance(this).setGetuiAliveEventTime(nowTime);
                                aliveEventKey = "key_alive_getui";
                                QDasManager.onThirdPartyAliveEvent(this,aliveEventKey);
                            }
                        } else if (processName.equals(jpushProcessName)) {
                            if (DateUtils.hoursBetween(SharePreferenceUtils.getInstance(this).getJiguangAliveEventTime(), nowTime) >= 1) {

                                SharePreferenceUtils.getInstance(this).setJiguangAliveEventTime(nowTime);
                                aliveEventKey = "key_alive_jiguang";
                                QDasManager.onThirdPartyAliveEvent(this,aliveEventKey);
                            }
                        } else if (processName.equals(umengProcessName)) {
                            if (DateUtils.hoursBetween(SharePreferenceUtils.getInstance(this).getUmengAliveEventTime(), nowTime) >= 1) {
                                SharePreferenceUtils.getInstance(this).setUmengAliveEventTime(nowTime);
                                aliveEventKey = "key_alive_umeng";
                                QDasManager.onThirdPartyAliveEvent(this,aliveEventKey);
                            }
                        }
                    }
                }
                // Also reached when the intent is null or the extra is empty, so such a start uses
                // up the single check.
                needsAliveCheck = false;
            } catch (Throwable e) {
                QDasManager.onError(this, e, "error_qihoo");
            }
        }
        // START_STICKY makes the system recreate the service after it is killed, and such a
        // restart passes a null intent. That first command therefore sends nothing and clears
        // needsAliveCheck.
        return START_STICKY;
    }
}
