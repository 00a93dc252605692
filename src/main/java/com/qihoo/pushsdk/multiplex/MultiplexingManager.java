/*
 * Arbitrates between several copies of a push service started in different apps so that only the
 * earliest-started one keeps push enabled. start() registers a receiver for the kill action and
 * one for TCP status, broadcasts the kill action with this instance's start time and package, then
 * checks about once a second. When a rival's kill broadcast arrives, the start times are compared:
 * either a counter-broadcast tells the later instance to quit, or this one exits. If nothing stops
 * it within 15 seconds of construction, startPush turns the vendor push on; release() unregisters
 * both receivers and clears the state.
 */
package com.qihoo.pushsdk.multiplex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushManufactureManager;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

public class MultiplexingManager extends BroadcastReceiver {

    private static final String TAG = MultiplexingManager.class.getSimpleName();

    /**
     * Last TCP status text captured by tcpStatusReceiver. It is static, so every instance in the
     * process shares it, and it is forwarded in outgoing kill broadcasts when non-empty.
     */
    public static String tcpLog = null;
    private Context context = null;
    private PushEventListener callback = null;
    private String packageName = null;
    /**
     * Milliseconds at construction. It is the comparison key in kill broadcasts, where the smaller
     * value wins, and the base of the 15-second check window.
     */
    private long startTime = 0;
    /**
     * Set once this instance has yielded; it ends the check loop without starting push.
     */
    private boolean stopped = false;
    private boolean running = true;
    /**
     * The same action is both sent and listened for, so every cooperating instance must be given
     * the same string.
     */
    private String killAction = null;

    private String logPrefix = null;


    /**
     * The callback object is cast to both Context and PushEventListener, so it must be both. A
     * null callback leaves context and callback null, so start() only marks the instance stopped.
     */
    public <T> MultiplexingManager(T callback, String killAction, String logPrefix) {
        if (null == callback) {
            return;
        }

        this.context = (Context) callback;
        this.callback = (PushEventListener) callback;
        this.killAction = killAction;
        // For prefix "push" in package "a.b" this yields "push-(a.b)" followed by the full-width
        // colon, prepended to most log lines.
        this.logPrefix = logPrefix + "-(" + context.getPackageName() + ")：";
        startTime = System.currentTimeMillis();
        stopped = false;
        running = true;
        packageName = context.getPackageName();
    }

    /**
     * If registration fails, this instance cannot hear rivals, so it exits instead of competing.
     */
    private void registerKillReceiver() {
        if (null == context) {
            // 退出
            exitPush();
            return;
        }

        try {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：注册【push service 自杀广播】接收器 ");

            // 创建意图过滤器
            IntentFilter filter = new IntentFilter();
            filter.addAction(killAction);
            // This object itself is the receiver, and onReceive handles the action.
            context.registerReceiver(this, filter);
        } catch (Throwable e) {
            LogUtils.e(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：多路复用检测异常 registerKillPushServiceReceiver , error：" + e.toString());
            // 退出
            exitPush();

            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    private void unregisterKillReceiver() {
        if (null == context) {
            return;
        }

        try {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：注销 XXX【push service 自杀广播】接收器");
            // Android throws IllegalArgumentException for a receiver that was never registered,
            // for example after registration failed; the catch absorbs it.
            context.unregisterReceiver(this);
        } catch (Throwable e) {
            LogUtils.e(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：多路复用检测异常 unregisterKillPushServiceReceiver , error：" + e.toString());

            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * Stores which package reported a TCP status, and the status text, into the shared tcpLog so
     * that a later kill broadcast can carry it.
     */
    private BroadcastReceiver tcpStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            String action = intent.getAction();
            //tcp isSuccess----------------------------------
            if ("360sdk_plugin_push_tcp_status".equals(action)) {
                String packName;
                String status;
                try {
                    packName = intent.getStringExtra("360sdk_plugin_push_tcp_status_pkname_key");
                    status = intent.getStringExtra("360sdk_plugin_push_tcp_status_str_key");
                } catch (Exception e) {
                    LogUtils.d(TAG, "mTCPStatusReceiver try to receive bad data");
                    QDasManager.onError(MultiplexingManager.this.context, e, "error_qihoo");
                    return;
                }

                LogUtils.d(TAG, "mTCPStatusReceiver-packname:" + (TextUtils.isEmpty(packName) ? "null" : packName) + " , status: " + (TextUtils.isEmpty(status) ? "null" : status));

                // Reset first, so a broadcast with neither extra clears any earlier status;
                // sendKillBroadcast then omits it.
                tcpLog = "";
                if (!TextUtils.isEmpty(packName)) {
                    tcpLog = "TCP消息来自：【" + packName + "】";
                }
                if (!TextUtils.isEmpty(status)) {
                    tcpLog += status;
                }
            }
        }
    };

    private void registerTcpReceiver() {
        if (null == context) {
            LogUtils.d(TAG, "registerTCPIsSuccessReceiver  , mContext is null.");
            unregisterTcpReceiver();
            return;
        }

        try {
            LogUtils.d(TAG, "：注册【TCP状态通知】接收器 ");

            // 创建意图过滤器
            IntentFilter filter = new IntentFilter();
            filter.addAction("360sdk_plugin_push_tcp_status");
            context.registerReceiver(tcpStatusReceiver, filter);
        } catch (Throwable e) {
            LogUtils.e(TAG, "TCP检测异常 registerTCPIsSuccessReceiver , error：", e);
            unregisterTcpReceiver();

            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    private void unregisterTcpReceiver() {
        if (null == context) {
            return;
        }

        try {
            LogUtils.d(TAG, "注销 XXX【TCP 状态】接收器");
            context.unregisterReceiver(tcpStatusReceiver);
        } catch (Throwable e) {
            LogUtils.e(TAG, e.toString());

            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * Yields to another instance: notifies the callback, then unregisters and turns off vendor
     * push through the application context. stopped is set first so that a pending check ends
     * without starting push.
     */
    private void exitPush() {
        stopped = true;
        if (null != callback) {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：===== 退出 =====");
            callback.onPushExit();
        }
        running = false;


        // 关闭push
        if (null == context) {
            return;
        }

        PushManufactureManager.getInstance().unregister(context.getApplicationContext());

        PushManufactureManager.getInstance().turnOffPush(context.getApplicationContext());
    }

    /**
     * Reached only from the check task, once the 15-second window passes without this instance
     * yielding. It notifies the callback, then fetches the manufacturer, registers, and turns push
     * on, in that order.
     */
    private void startPush() {
        stopped = false;
        if (null != callback) {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：===== 启动 =====");
            callback.onPushStart();
        }
        running = false;

        // 启动push
        if (null == context) {
            return;
        }

        PushManufactureManager.getInstance().getPushManufacturer(context.getApplicationContext());

        PushManufactureManager.getInstance().register(context.getApplicationContext());

        PushManufactureManager.getInstance().turnOnPush(context.getApplicationContext());
    }

    // 发送【push service 自杀广播】
    private void sendKillBroadcast() {
        if (null == context) {
            exitPush();
            return;
        }

        try {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：发送【push service 自杀广播】 ");
            // The start time and package name let receivers decide who yields. Every registered
            // instance receives the broadcast, this one included, and onReceive recognises its own
            // by a matching startTime.
            Intent intent = new Intent(killAction);
            intent.putExtra("360sdk_plugin_kill_push_service_param_time", startTime);
            intent.putExtra("360sdk_plugin_kill_push_service_param_service_pname", packageName);

            // Added only when a TCP status has been captured; otherwise receivers fall back to
            // their own placeholder text.
            if (!TextUtils.isEmpty(tcpLog)) {
                intent.putExtra("360sdk_plugin_kill_push_service_param_tcp_log", tcpLog);
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：多路复用检测异常 sendKillPushServiceBroadcast, error：" + e.toString());
            // 退出
            exitPush();
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    // 【push service 自杀广播】接收器
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == context) {
            return;
        }

        if (null == intent) {
            return;
        }

        // The source package and TCP text only feed the logs, and a missing one is replaced by
        // placeholder text; the time alone decides the outcome. The local tcpLog shadows the
        // static field.
        String comService = null;
        String tcpLog = null;
        long comTime = 0;

        try {
            comService = intent.getStringExtra("360sdk_plugin_kill_push_service_param_service_pname");
        } catch (Exception e) {
            QDasManager.onError(MultiplexingManager.this.context, e, "error_qihoo");
        }
        if (TextUtils.isEmpty(comService)) {
            comService = "544以下发送的广播无来源";
        }
        try {
            tcpLog = intent.getStringExtra("360sdk_plugin_kill_push_service_param_tcp_log");
        } catch (Exception e) {
            QDasManager.onError(MultiplexingManager.this.context, e, "error_qihoo");
        }
        if (TextUtils.isEmpty(tcpLog)) {
            tcpLog = "tcp链接状态未知";
        }
        try {
            comTime = intent.getLongExtra("360sdk_plugin_kill_push_service_param_time", 0);
        } catch (Exception e) {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：解析【push service 自杀广播】参数发生异常, error：" + e.toString());
            QDasManager.onError(MultiplexingManager.this.context, e, "error_qihoo");
            return;
        }

        // A zero time is only logged, an equal time is this instance's own broadcast, and
        // otherwise the earlier start wins. Example: with startTime 1000, a comTime of 2000 means
        // the sender is newer, so a counter-broadcast carrying 1000 goes out, and the sender,
        // seeing 1000 below its own 2000, exits. A comTime of 500 makes this instance exit.
        if (0 == comTime) {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：接收到【push service 自杀广播】参数异常 （comTime == 0）");
        } else if (comTime == startTime) {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：接收到【push service 自杀广播】启动参数为自己的启动时间，广播来源：" + comService + "(" + tcpLog + ")");
        } else {
            LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：接收到【push service 自杀广播】参数为 comTime：" + comTime + "，广播来源：" + comService + "(" + tcpLog + ")");
            if (comTime > startTime) {
                LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：发送【push service 自杀广播】的 service 启动时间较晚， 需要关闭发送广播的service。广播来源：" + comService + "(" + tcpLog + ")");
                // 发送自杀广播
                sendKillBroadcast();
            } else {
                LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：发送【push service 自杀广播】的 service 启动时间较早， 需要关闭当前的service。广播来源：" + comService + "(" + tcpLog + ")");
                // 关闭当前push
                exitPush();
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this manager; the check task and startPush run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if (null == msg) {
                return;
            }

            // Message 1 comes from the check task and schedules its next run one second later.
            switch (msg.what) {
                case 1:
                    // 再次进行服务循环检测
                    scheduleCheck();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing until startCheck has created checkTask.
     */
    private void scheduleCheck() {
        if (null == handler) {
            return;
        }

        if (null == checkTask) {
            return;
        }

        handler.postDelayed(checkTask, 1000);
    }

    Runnable checkTask = null;
    /**
     * Cleared when the window ends or the instance stops, so no further message 1 is sent.
     */
    boolean checkEnabled = true;

    private void startCheck() {
        if (null == context) {
            return;
        }

        if (null == callback) {
            return;
        }

        checkEnabled = true;
        checkTask = new Runnable() {

            @Override
            public void run() {
                // Example: for an instance constructed at 10000, a run at 24999 sees 14999 ms and
                // re-arms. A run at 25000 or later ends the loop and, if not stopped, posts
                // startPush.
                long nowTime = System.currentTimeMillis();
                long lastTime = nowTime - startTime;
                if (stopped || (lastTime >= 15 * 1000)) {
                    checkEnabled = false;
                    if (!stopped) { // 检测完成，启动push服务
                        if (null != callback) {
                            // Posted rather than called, so startPush runs as its own handler task
                            // after this check returns.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 启动当前的push
                                    startPush();
                                }
                            });
                        }
                    }
                } else {
                    if (checkEnabled) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        };

        scheduleCheck();
    }

    /**
     * Cleared by exitPush and by startPush, and set back to true by release.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * The kill receiver is registered before the kill broadcast is sent so that replies from
     * rivals are heard, and the check window starts last.
     */
    public void start() {
        LogUtils.d(TAG, logPrefix + "(TID:" + packageName + ", ST:" + startTime + ")：------------ PUSH 推送多路复用检测开始 ------------");
        // 注册自杀广播
        registerKillReceiver();
        // 注册 tcp 广播
        registerTcpReceiver();
        // 发送自杀广播
        sendKillBroadcast();
        // 开始进行多路复用检测
        startCheck();
    }

    /**
     * Unregisters both receivers and drops the context and callback so that later calls return
     * early. It also restores the flags to their constructor values, and startTime becomes 0.
     */
    public void release() {
        unregisterKillReceiver();
        unregisterTcpReceiver();
        context = null;
        callback = null;
        startTime = 0;
        packageName = null;
        stopped = false;
        running = true;
    }

}
