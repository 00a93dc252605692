/*
 * Runs the long-lived push connection inside an Android service and forwards what it receives to
 * PushLocalService. Callers use the static helpers to send start, stop and check intents, and
 * onStartCommand dispatches them: it creates or replaces the static PushClient, or asks
 * PushLocalService to restart when the client is missing or not working. Messages arriving through
 * handleMessageBatch are deduplicated and then sent to PushLocalService by startService. On
 * Android O and later, while the app is in the background, they go through the bound RemoteService
 * instead, and the pendingMessages buffer holds them until the binding completes. When
 * multiplexing is supported and the MultiplexingManager is absent or running, the guarded entry
 * points return early, and onDestroy restarts the service unless a stop action or onStopRequest
 * set stopRequested.
 */
package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.qihoo.manufacturer.ThirdPartyManager;
import com.qihoo.pushsdk.callback.PushCallback;
import com.qihoo.pushsdk.config.PushConfigStore;
import com.qihoo.pushsdk.keepalive.KeepAliveManager;
import com.qihoo.pushsdk.keepalive.NotificationService;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo.pushsdk.message.MessageIdCache;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushPacket;
import com.qihoo.pushsdk.multiplex.MultiplexingManager;
import com.qihoo.pushsdk.multiplex.PushEventListener;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 本地长连服务
 */
public class PushService extends Service implements PushCallback, PushEventListener {

    public static String logTag = PushService.class.getSimpleName();
    /**
     * Action strings matched in onStartCommand; the static helpers put them on intents addressed
     * to this service.
     */
    public static String startPushAction = "action_start_push";
    public static String stopPushAction = "action_stop_push";
    public static String checkConnAction = "action_check_conn";

    /**
     * Starts true, so a service destroyed before any start action does not restart itself in
     * onDestroy; only a start action sets it to false, and a stop action or onStopRequest sets it
     * back to true.
     */
    private static boolean stopRequested = true;
    /**
     * Held in a static field, so it is shared by every instance of this service in the process;
     * startClient replaces it and the stop action sets it to null.
     */
    private static PushClient pushClient;
    /**
     * Set in onCreate and cleared in onDestroy; InnerService reads it to reach the running
     * service.
     */
    private static PushService instance;
    /**
     * Created only when multiplexing is supported; while it is null or running, the guarded entry
     * points skip their work.
     */
    private MultiplexingManager multiplexingManager;

    /**
     * Android O及以上跨进程通信地址和状态
     */
    private RemoteService remoteService;
    private boolean serviceBound = false;
    /**
     * onServiceConnected issues checkConnection only when this is 0; restartLocalService sets 0
     * and handleMessageBatch sets 1 just before each binds.
     */
    private int pendingAction = 0; // 待处理动作：0-连接，1-发送消息
    /**
     * Keyed by message id, so a repeated id keeps only the latest content; filled by
     * handleMessageBatch while no RemoteService proxy exists and emptied once the binding
     * connects.
     */
    private HashMap<Long, String> pendingMessages = new HashMap<>(); // 缓存消息

    /**
     * Binding callback for PushLocalService; it stores the RemoteService proxy so later calls go
     * over AIDL instead of startService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = RemoteService.Stub.asInterface(service);
            serviceBound = true;
            try {
                if (pendingAction == 0) {
                    remoteService.checkConnection();
                }
                if (!pendingMessages.isEmpty()) {
                    // Delivers the buffered messages in HashMap iteration order, which is not
                    // their arrival order; if any call throws, clear is skipped and every entry
                    // stays in the map.
                    for (Map.Entry<Long, String> entry : pendingMessages.entrySet()) {
                        remoteService.receiveMessage(entry.getKey(), entry.getValue());
                    }
                    pendingMessages.clear();
                }
            } catch (Exception e) {
                QDasManager.onError(PushService.this, e, "error_qihoo");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the proxy cleared, restartLocalService and handleMessageBatch fall back to
            // binding again.
            remoteService = null;
            serviceBound = false;
        }
    };

    /**
     * Does nothing when network use is disabled in preferences; otherwise it records an alive
     * event, queries third-party push status and sends checkConnAction, which onStartCommand turns
     * into restartLocalService. Any throwable, including a refused startService, is reported and
     * swallowed.
     */
    public static void checkConnection(Context context) {
        try {
            if (!SharePreferenceUtils.getInstance(context).getEnableNetwork()) {
                return;
            }
            QDasManager.startAliveEvent(context);
            // 查询推送服务
            ThirdPartyManager.getInstance().queryPushStatus(context);

            Intent intent = new Intent(context, PushService.class);
            intent.setAction(checkConnAction);
            context.startService(intent);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * Same checks as checkConnection, but binds instead of starting; onBind hands back
     * serviceBinder, so the caller's connection receives the Callback whose methods drive
     * startClient and restartLocalService.
     */
    public static void bindPushService(Context context, ServiceConnection proxyConn) {
        try {
            if (context == null || proxyConn == null) {
                return;
            }
            if (!SharePreferenceUtils.getInstance(context).getEnableNetwork()) {
                return;
            }
            QDasManager.startAliveEvent(context);
            // 查询推送服务
            ThirdPartyManager.getInstance().queryPushStatus(context);

            Intent intent = new Intent(context, PushService.class);
            intent.setAction(checkConnAction);
            context.bindService(intent, proxyConn, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * userId travels under the device_id extra and appId under app_id, the keys onStartCommand
     * reads back; the request is dropped silently when network use is disabled.
     */
    public static void startPush(Context context, String appId, String userId) {
        try {
            if (!SharePreferenceUtils.getInstance(context).getEnableNetwork()) {
                return;
            }
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(startPushAction);
            intent.putExtra("device_id", userId);
            intent.putExtra("app_id", appId);
            context.startService(intent);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * Unlike the other helpers, it does not check the network preference, so the stop intent is
     * sent whenever startService succeeds.
     */
    public static void stopPush(Context context) {
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(stopPushAction);
            context.startService(intent);
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * Reuses the current client only when its uid matches userId and it is working; otherwise the
     * old client is stopped and replaced, and start is called in every path, the reuse path
     * included. Example: a working client for "a" gets start again for "a", but a request for "b"
     * stops it and builds a new client for "b".
     */
    private void startClient(String userId) {
        if (pushClient == null) {
            pushClient = new PushClient(userId, this);
        } else if (!TextUtils.equals(userId, pushClient.getUid())) {
            pushClient.stop();
            pushClient = new PushClient(userId, this);
        } else if (!pushClient.isWorking()) {
            pushClient.stop();
            pushClient = new PushClient(userId, this);
        } else {
            if (pushClient == null) {
                return;
            }
            LogUtils.d(logTag, "onStartCommand，mPushClient start");
        }
        pushClient.start();
    }

    /**
     * Acts only when there is no working client. On Android O and later with the app in the
     * background, an existing proxy gets checkConnection directly; otherwise PushLocalService is
     * bound with pendingAction 0, so the check runs once connected. In every other case
     * PushLocalService is started with the restart extra.
     */
    private void restartLocalService() {
        if (pushClient == null || !pushClient.isWorking()) {
            // Android O及以上在后台时不能直接startService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AndroidUtils.isAppForeground(this)) {
                try {
                    if (remoteService != null) {
                        remoteService.checkConnection();
                    } else {
                        // If handleMessageBatch sets pendingAction to 1 before this binding
                        // connects, onServiceConnected only flushes buffered messages and issues
                        // no check.
                        pendingAction = 0;
                        Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
                        bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    }
                } catch (Exception e) {
                    QDasManager.onError(this, e, "error_qihoo");
                }
            } else {
                Intent localService = new Intent(getApplicationContext(), PushLocalService.class);
                localService.putExtra("restart", true);
                startService(localService);
            }
        }
    }

    /**
     * Turns on keep-alive: InnerService below Android N when configured, the screen receiver, job
     * keep-alive following accountSyncEnabled, explicit wake, and account sync, which is forced
     * off on Android O and later and otherwise follows pushWakeEnabled. A throwable in any step
     * skips the steps after it.
     */
    private void enableKeepAlive() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && PushClientConfig.isUseForgroundServiceKeepAlive()) {
                startService(new Intent(this, InnerService.class));
            }
            // The same receiver object is registered under three filters, and the single
            // unregisterReceiver in onDestroy removes all of its registrations.
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
            KeepAliveManager.getInstance(this).enableJobServiceKeepAlive(KeepAliveManager.accountSyncEnabled);
            KeepAliveManager.getInstance(this).startExplicitWake();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                KeepAliveManager.getInstance(this).enableAccountSyncKeepAlive(false);
            } else {
                KeepAliveManager.getInstance(this).enableAccountSyncKeepAlive(KeepAliveManager.pushWakeEnabled);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                toggleNotificationService();
            }
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
    }

    /**
     * In the background on Android O and later it defers to restartLocalService, which rechecks
     * the client and uses AIDL; otherwise it starts PushLocalService directly with the restart
     * extra, as restartLocalService does in the foreground.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 屏幕状态变化时，如果长链未连接则重启本地服务
            if (pushClient == null || !pushClient.isWorking()) {
                try {
                    // Android O及以上在后台时不能直接startService
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AndroidUtils.isAppForeground(PushService.this)) {
                        restartLocalService();
                        return;
                    }
                    Intent newIntent = new Intent(getApplicationContext(), PushLocalService.class);
                    newIntent.putExtra("restart", true);
                    PushService.this.startService(newIntent);
                } catch (Throwable e) {
                    QDasManager.onError(PushService.this, e, "error_qihoo");
                }
            }
        }
    };

    /**
     * 先禁用再启用NotificationService组件
     */
    private void toggleNotificationService() {
        // Both calls pass DONT_KILL_APP, so the component state changes without the package
        // manager killing this app's process.
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * 用于将服务前台化的辅助服务
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Asks the running PushService to go foreground together with this service; nothing
         * happens when no PushService instance exists, since instance is null before onCreate and
         * after onDestroy.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                if (instance != null) {
                    instance.startForegroundServices(instance, this);
                }
            } catch (Exception e) {
                QDasManager.onError(this, e, "error_qihoo");
            }
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Service前台化
     */
    public void startForegroundServices(Service mainService, Service innerService) {
        if (mainService == null) {
            return;
        }
        try {
            // Below API 18, only the main service is put in the foreground. From 18 up to but not
            // including 21, both services go foreground with the same id 1 and an empty
            // notification. From 21 on, nothing is done.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mainService.startForeground(1, new NotificationCompat.Builder(this).build());
            } else {
                // innerService is needed only from API 18, so a null one ends the call here.
                if (innerService == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mainService.startForeground(1, new NotificationCompat.Builder(this).build());
                    innerService.startForeground(1, new NotificationCompat.Builder(this).build());
                }
            }
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
    }

    /**
     * 处理长链消息
     *
     * @param messagePack 推送消息包
     * @return 操作结果
     */
    @Override
    public boolean handleMessageBatch(PushPacket messagePack) {
        // When multiplexing is supported and the manager is absent or running, the batch is
        // reported as handled without being delivered by this service.
        if (PushClientConfig.isSupportMultiplex(PushService.this)
                && (multiplexingManager == null || multiplexingManager.isRunning())) {
            return true;
        }
        // Stays false only when a throwable escapes outside the per-message try, such as a null
        // packet or item list; per-message failures are reported without changing it.
        boolean ret = false;
        try {
            boolean needBind = false; // 是否需要绑定服务
            Iterator<PushMessage> messages = messagePack.getItems().iterator();
            while (messages.hasNext()) {
                PushMessage message = messages.next();
                // 过滤重复消息
                if (MessageIdCache.getInstance().isDuplicate(message.getMessageId())) {
                    continue;
                }
                try {
                    // Below Android O or in the foreground, each message is started into
                    // PushLocalService with its id and its content decoded using the platform
                    // default charset; in the background on O and later, it goes to the proxy or
                    // to the pending buffer.
                    Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
                    // 透传消息：使用广播
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || AndroidUtils.isAppForeground(this)) {
                        intent.putExtra("message", new String(message.getContent()));
                        intent.putExtra("message_id", message.getMessageId());
                        startService(intent);
                    } else {
                        // Android O后台使用AIDL
                        if (remoteService != null) {
                            remoteService.receiveMessage(message.getMessageId(), new String(message.getContent()));
                        } else {
                            // 缓存处理
                            needBind = true;
                            // One bind after the loop covers every message buffered in this batch.
                            pendingMessages.put(message.getMessageId(), new String(message.getContent()));
                        }
                    }
                } catch (Exception e) {
                    QDasManager.onError(this, e, "error_qihoo");
                }
            }
            if (needBind) {
                // Set to 1 so onServiceConnected flushes the buffer without issuing a connection
                // check.
                pendingAction = 1;
                Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
                bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            ret = true;
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
        return ret;
    }

    @Override
    public void onKeepAliveRequest() {
        enableKeepAlive();
    }

    /**
     * stopRequested is set before stopSelf so onDestroy does not start the service again.
     */
    @Override
    public void onStopRequest() {
        stopRequested = true;
        stopSelf();
    }

    /**
     * Forwarded to PushLocalService by startService with the bindSuccess extra, behind the same
     * multiplexing guard as handleMessageBatch.
     */
    @Override
    public void onBindSuccess() {
        if (PushClientConfig.isSupportMultiplex(PushService.this)
                && (multiplexingManager == null || multiplexingManager.isRunning())) {
            return;
        }
        try {
            Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
            intent.putExtra("bindSuccess", true);
            startService(intent);
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
    }

    /**
     * Forwarded like onBindSuccess, but with the connectCanceled extra.
     */
    @Override
    public void onConnectCanceled() {
        if (PushClientConfig.isSupportMultiplex(PushService.this)
                && (multiplexingManager == null || multiplexingManager.isRunning())) {
            return;
        }
        try {
            Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
            intent.putExtra("connectCanceled", true);
            startService(intent);
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
    }

    /**
     * Every binder gets serviceBinder whatever the intent, which is how bindPushService callers
     * reach onStartRequest and onRestartRequest.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so InnerService can reach this service as soon as it exists.
        instance = this;
        AppContext.setContext(getApplicationContext());
        // The account sync authority comes from the package name, so the package com.example
        // yields com.example.cx.accounts.syncprovider; it is set before enableKeepAlive can turn
        // on account sync.
        SyncProvider.AUTHORITY = getApplicationContext().getPackageName() + ".cx.accounts.syncprovider";
        // With multiplexing, the manager is started and keep-alive is not enabled here; otherwise
        // keep-alive is enabled at once.
        if (PushClientConfig.isSupportMultiplex(PushService.this)) {
            multiplexingManager = new MultiplexingManager(this, "360sdk_plugin_kill_push_service_tag", "Service");
            multiplexingManager.start();
        } else {
            enableKeepAlive();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY is returned in every path, so the system may recreate the service with a
        // null intent, which the else branch below handles.
        if (PushClientConfig.isSupportMultiplex(PushService.this)
                && (multiplexingManager == null || multiplexingManager.isRunning())) {
            return START_STICKY;
        }
        try {
            if (intent != null) {
                String action = intent.getAction();
                if (startPushAction.equals(action)) {
                    // A start clears stopRequested so a later onDestroy restarts the service; the
                    // appId is stored before the client starts.
                    stopRequested = false;
                    String appId = intent.getStringExtra("app_id");
                    PushConfigStore.getInstance().setAppId(appId);
                    String userId = intent.getStringExtra("device_id");
                    startClient(userId);
                } else if (stopPushAction.equals(action)) {
                    // A stop leaves the service running but stops and drops the client, so a later
                    // start builds a new one.
                    stopRequested = true;
                    if (pushClient != null) {
                        pushClient.stop();
                        pushClient = null;
                    }
                } else if (checkConnAction.equals(action)) {
                    restartLocalService();
                } else if ("action_command".equals(action)) {
                    String cmd = intent.getStringExtra("action_command");
                    String cmdContent = intent.getStringExtra("action_command_content");
                    if (pushClient != null) {
                        pushClient.sendCommand(cmd, cmdContent);
                    }
                }
            } else {
                // A null intent comes from a sticky restart; PushLocalService is asked to restart
                // when no working client exists.
                if (pushClient == null || !pushClient.isWorking()) {
                    Intent localService = new Intent(getApplicationContext(), PushLocalService.class);
                    localService.putExtra("restart", true);
                    startService(localService);
                }
            }
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The calls in the try below share one block, so the first that throws skips the rest;
        // this includes unregistering a receiver that enableKeepAlive never registered or
        // unbinding a connection that was never bound.
        if (PushClientConfig.isSupportMultiplex(PushService.this) && multiplexingManager != null) {
            multiplexingManager.release();
        }
        try {
            unregisterReceiver(screenReceiver);
            KeepAliveManager.getInstance(this).stopExplicitWake();
            unbindService(connection);
            serviceBound = false;
        } catch (Throwable e) {
            QDasManager.onError(this, e, "error_qihoo");
        }
        // Unless a stop was requested, the service starts itself again as it goes down; that
        // intent carries no action, so onStartCommand matches none of its branches.
        if (!stopRequested) {
            try {
                Intent intent = new Intent(this, PushService.class);
                startService(intent);
            } catch (Throwable e) {
                QDasManager.onError(this, e, "error_qihoo");
            }
        }
        // Cleared last so InnerService no longer reaches this instance.
        instance = null;
        super.onDestroy();
    }

    /**
     * Returned from onBind; bound clients drive this service through it without the network
     * preference check that the static helpers make.
     */
    private PushEventListener.Callback serviceBinder = new Callback() {

        @Override
        public void onStartRequest(String appId, String userId) {
            try {
                // Both ids must be non-empty, which is stricter than the start action, where the
                // extras pass through unchecked.
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
                    return;
                }
                PushConfigStore.getInstance().setAppId(appId);
                startClient(userId);
            } catch (Throwable e) {
                QDasManager.onError(PushService.this, e, "error_qihoo");
            }
        }

        @Override
        public void onRestartRequest() {
            try {
                restartLocalService();
            } catch (Throwable e) {
                QDasManager.onError(PushService.this, e, "error_qihoo");
            }
        }

    };
}
