/*
 * Keeps the SDK's cloud-control JSON configuration: it fetches it from a server, caches it in
 * memory and stores it in shared preferences as URL-safe Base64. loadConfig must run first. It
 * records the app id and version, registers a callback, and creates the preferences helper and a
 * main-looper Handler. It then either posts a request or, when disabled, notifies callbacks at
 * once. Each request's success or failure clears the in-flight flag, reschedules the refresh timer
 * on the main thread and notifies every registered callback; the timer period comes from
 * common.update_interval in the current config.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.utils.JsonUtils;
import com.qihoo.livecloud.utils.PreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlManager {
    final static String TAG = "LiveCloud_NewCloudControl";
    private static final String SP_NAME = "sp.livecloud.database";
    private static final String KEY_CONFIG = "key.config2";
    private static final int SP_MODE = 0;
    private volatile SharedPreferences sDatabase;
    /**
     * Default refresh period in milliseconds, five minutes, used when the stored config gives no
     * update_interval or gives zero.
     */
    private static final int CONFIG_UPATE_INTERVAL_TIME = 300000;
    private static CloudControlManager instance = null;
    private Context sContext = null;

    private final String newUrl = "https://control.vendor.example/sdk";
    private String mBid = "";
    private String mVersion = "";

    private Set<updateConfigCallback> mCallbacks = new HashSet<>();


    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls receive
     * the same object.
     */
    public static synchronized CloudControlManager getInstance() {
        if (instance == null) {
            instance = new CloudControlManager();
        }
        return instance;
    }

    /**
     * In-memory copy of the plain config JSON, filled from preferences on first read and replaced
     * when a successful response carries new data.
     */
    private String mConfigJson = null;
    private boolean enable = true;
    private Handler mHandler;

    /**
     * Returns an empty string until preferencesUtils exists, which happens only after loadConfig
     * or getConfigJson(Context).
     */
    private String getString(String key) {
        if (preferencesUtils != null) {
            return preferencesUtils.getString(key);
        }
        return "";
    }

    /**
     * The write is dropped without notice when preferencesUtils has not been created yet.
     */
    private void setString(String key, String value) {
        if (preferencesUtils != null) {
            preferencesUtils.putString(key, value);
        }
    }

    @Deprecated
    public void setConfigUrl(String url) {
    }

    private PreferencesUtils preferencesUtils;

    /**
     * Creates the preferences helper on first use, so the stored config can be read before
     * loadConfig has run.
     */
    public String getConfigJson(Context context) {
        if (preferencesUtils == null) {
            preferencesUtils = new PreferencesUtils(context, SP_NAME);
        }
        return getConfigJson();
    }

    public String getConfigJson() {
        synchronized (mLockObject) {
            // Storage is read only while nothing is cached, so a config already set in memory by a
            // server reply wins over the stored copy.
            if (TextUtils.isEmpty(mConfigJson)) {
                String curConfig = getString(KEY_CONFIG);
                if (curConfig != null) {
                    // Stored values are URL-safe Base64 of the UTF-8 JSON, the form the success
                    // callback writes; a null decode leaves mConfigJson unchanged.
                    byte[] decrypted = URLSafeBase64.decode(curConfig);
                    if (decrypted != null) {
                        try {
                            mConfigJson = new String(decrypted, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            return mConfigJson;
        }

    }

    /**
     * Turns the encrypted ccdata string into plain JSON via Stats.decryptConfig; any failure is
     * logged and yields an empty string, which the caller treats as no update.
     */
    private static String decryptAES(String cloudControl) {
        if (cloudControl == null)
            return "";
        try {
            String json = Stats.decryptConfig(cloudControl.getBytes("UTF-8"));
            Logger.v(TAG, "json " + json);
            return json;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.e(TAG, "json " + e.getMessage());
        }
        return "";
    }

    /**
     * Moves the cancel-and-recreate of the timer onto the main-thread Handler; does nothing before
     * loadConfig has created the Handler.
     */
    private void setupUpdateTimer() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancelling first matters because a TimerTask cannot be scheduled twice, so
                    // the old task and Timer are dropped and fresh ones are built.
                    unInitUpdateTimer();
                    initUpdateTimer();
                }
            });
        }

    }

    /**
     * Set when a request starts and cleared in both callbacks, so at most one request is in
     * flight.
     */
    private AtomicBoolean mUpdatingConfig = new AtomicBoolean(false);


    /**
     * Cancels and nulls the task and timer so initUpdateTimer builds new ones; does nothing when
     * neither exists.
     */
    public void unInitUpdateTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    public void initUpdateTimer() {
        String json = getConfigJson();
        long curPeroid = 0;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject commObject = jsonObject.optJSONObject("common");
                if (commObject != null && commObject.has("update_interval")) {
                    // update_interval is in seconds; for example, 600 gives a period of 600000 ms.
                    curPeroid = commObject.getLong("update_interval") * 1000;
                    Logger.v(TAG, "comm json get update_interval " + curPeroid);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Zero here means the key was missing, unreadable or zero, so the five-minute default
        // applies.
        if (curPeroid == 0) {
            curPeroid = CONFIG_UPATE_INTERVAL_TIME;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    updateGodSeesConfig();
                }
            };
        }
        try {
            // The first run comes after one full period and then repeats every period; scheduling
            // errors such as an already scheduled task are swallowed.
            mTimer.scheduleAtFixedRate(mTimerTask, curPeroid, curPeroid);
        } catch (Exception e) {

        }
    }

    @Override
    protected void finalize() throws Throwable {
        unInitUpdateTimer();
        super.finalize();
    }

    /**
     * Notified after each refresh attempt ends, whether it succeeded or failed, and at once from
     * loadConfig when cloud control is disabled.
     */
    public interface updateConfigCallback {
        void updateConfigFinish();
    }


    public void updateGodSeesConfig() {

        // No request is made without an app id, which only loadConfig sets.
        if (TextUtils.isEmpty(mBid)) {
            return;
        }
        // compareAndSet lets one caller start a request; the others return until a callback clears
        // the flag.
        if (!mUpdatingConfig.compareAndSet(false, true)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("app_name", UrlSafeEncode.encode(mBid));
        map.put("platform", "android");
        map.put("version", UrlSafeEncode.encode(mVersion));
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setPostParameter(map);

        HttpCallBack httpCallBack = new HttpCallBack() {

            @Override
            public void onFailed(int errCode, String errMessage) {
                Logger.i(TAG, TAG + "，updateGodSeesConfig onFailed, errCode : " + errCode + ", errMessage: " + errMessage);
                // Clearing the flag before rescheduling lets the next timer tick send a new
                // request.
                mUpdatingConfig.set(false);
                setupUpdateTimer();
                doCallBack();
            }

            @Override
            public void onSuccess(String result) {
                Logger.i(TAG, TAG + "，updateGodSeesConfig onSuccess result : " + result);
                mUpdatingConfig.set(false);
                // Data is taken only when errno is 0 and a data object exists; other replies keep
                // the old config but still reschedule and notify.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        int errno = JsonUtils.getJsonInt(resultObj, "errno", -1);

                        JSONObject data = resultObj.optJSONObject("data");
                        if (errno == 0 && data != null) {
                            int encrypt = JsonUtils.getJsonInt(data, "encrypt", -1);
                            String cloudControlStr = JsonUtils.getJsonString(data, "ccdata");


                            // encrypt 0 means ccdata is plain JSON and 1 means it must be
                            // decrypted first; both paths store the result as URL-safe Base64 so
                            // getConfigJson can decode it later.
                            if (encrypt == 0/*非加密传输*/) {
                                mConfigJson = cloudControlStr;
                                setString(KEY_CONFIG, URLSafeBase64.encodeToString(mConfigJson));
                            } else if (encrypt == 1/*加密传输*/) {
                                String decrypted = decryptAES(cloudControlStr);
                                // An empty decryption result keeps the previous config.
                                if (!TextUtils.isEmpty(decrypted)) {
                                    mConfigJson = decrypted;
                                    Logger.i(TAG, TAG + ", set cloudControl : " + mConfigJson);
                                    setString(KEY_CONFIG, URLSafeBase64.encodeToString(mConfigJson));
                                }
                            } else {
                                // error!
                                Logger.e(TAG, "error! encrypt error, encrypt : " + encrypt);
                            }


                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Runs even after a JSON error so that refreshes continue; the rebuilt timer picks
                // up any new update_interval.
                setupUpdateTimer();
                doCallBack();
            }

            @Override
            public void onProgressAdd(int speedPerSecond) {
            }
        };

        new LCHttpPost(newUrl, httpParam, httpCallBack).post();
    }


    /**
     * Iterates a snapshot, so callbacks may add or remove themselves without disturbing the loop.
     */
    private void doCallBack() {
        Set<updateConfigCallback> allCallback = getAllCallback();
        if (allCallback != null) {
            for (updateConfigCallback callback : allCallback) {
                if (callback != null) {
                    callback.updateConfigFinish();
                }
            }
        }

    }

    /**
     * Lock for getConfigJson's lazy load; the callback set is guarded by the instance monitor
     * instead.
     */
    private Object mLockObject = new Object();
    private Set<updateConfigCallback> getAllCallback() {
        Set<updateConfigCallback> tmp = new HashSet<>();
        synchronized (this) {
            tmp.addAll(mCallbacks);
        }
        return tmp;
    }

    /**
     * Repeated calls replace the context, bid and version, keep the existing preferences helper
     * and Handler, and add the callback to the set.
     */
    public void loadConfig(Context context, String sdkKey, String bid, String version, updateConfigCallback callback) {

        sContext = context;
        mBid = bid;
        mVersion = version;
        addCallback(callback);

        if (preferencesUtils == null) {
            preferencesUtils = new PreferencesUtils(sContext, SP_NAME);
        }
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }

        // When disabled no request is sent, but callbacks are still told that loading finished.
        if (enable) {
            updateGodSeesConfig();

        } else {
            doCallBack();
        }
    }


    /**
     * Affects only later loadConfig calls; the timer task calls updateGodSeesConfig, which does
     * not check this flag.
     */
    public void setEnableCloudControl(boolean enable) {
        this.enable = enable;
    }


    /**
     * Null is ignored, and a callback added twice is kept once because the set drops duplicates.
     */
    public void addCallback(updateConfigCallback callback) {
        synchronized (this) {
            if (callback != null) {
                mCallbacks.add(callback);
            }
        }

    }

    public void removeCallback(updateConfigCallback callback) {
        synchronized (this) {
            if (callback != null) {
                mCallbacks.remove(callback);
            }
        }

    }
}
