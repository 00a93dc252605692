/*
 * Asks a remote status service, at most once every 20 hours, whether three third-party push
 * channels should be switched on or off, then applies the answer. The com.igexin and cn.jpush SDK
 * classes are reached only by reflection, so they may be absent. The 'umeng_status' channel goes
 * through UmengManager, and its flag is kept in SharePreferenceUtils. queryPushStatus throttles
 * and sends a Volley POST, and the response listener parses the JSON and calls the private
 * helpers.
 */
package com.qihoo.manufacturer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qihoo.qdas.QDasManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyManager {
    private static ThirdPartyManager thirdPartyManager;
    private static final String TAG = ThirdPartyManager.class.getName();
    private static final String SERVICE_URL = "https://push.example/cloud/api/index/get-app-status";
    /**
     * Shared Volley queue, created on first use from the application context and kept for later
     * queries.
     */
    private static RequestQueue requestQueue;

    /**
     * Lazily creates the shared instance, re-checking under the class lock.
     */
    public static ThirdPartyManager getInstance() {
        if (thirdPartyManager == null) {
            synchronized (ThirdPartyManager.class) {
                if (thirdPartyManager == null) {
                    thirdPartyManager = new ThirdPartyManager();
                }
            }
        }
        return thirdPartyManager;
    }

    public ThirdPartyManager() {
    }

    /**
     * Gets the SDK singleton through its static getInstance() and calls turnOffPush(Context) on
     * it. If the class is absent or a call throws, the error is reported to QDasManager and
     * nothing else changes.
     */
    private static void closeGetui(Context context) {
        try {
            Class<?> gtClass = Class.forName("com.igexin.sdk.PushManager");
            Object pushManager = gtClass.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            Method method = gtClass.getMethod("turnOffPush", new Class[]{Context.class});
            method.invoke(pushManager, new Object[]{context});
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * Calls init before stopPush, so the static SDK interface is set up for this Context before it
     * is stopped; failures are reported, not thrown.
     */
    private static void closeJPush(Context context) {
        try {
            Class<?> jpushClass = Class.forName("cn.jpush.android.api.JPushInterface");
            Method method = jpushClass.getMethod("init", new Class[]{Context.class});
            method.invoke(null, new Object[]{context});
            method = jpushClass.getMethod("stopPush", new Class[]{Context.class});
            method.invoke(null, new Object[]{context});
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Like closeGetui, but calls turnOnPush.
     */
    private static void openGetui(Context context) {
        try {
            Class<?> gtClass = Class.forName("com.igexin.sdk.PushManager");
            Object pushManager = gtClass.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            Method method = gtClass.getMethod("turnOnPush", new Class[]{Context.class});
            method.invoke(pushManager, new Object[]{context});
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * Like closeJPush: init first, then resumePush.
     */
    private static void resumeJPush(Context context) {
        try {
            Class<?> jpushClass = Class.forName("cn.jpush.android.api.JPushInterface");
            Method method = jpushClass.getMethod("init", new Class[]{Context.class});
            method.invoke(null, new Object[]{context});
            method = jpushClass.getMethod("resumePush", new Class[]{Context.class});
            method.invoke(null, new Object[]{context});
        } catch (Throwable e) {
            QDasManager.onError(context, e, "error_qihoo");
        }
    }

    /**
     * A null Context, or network use disabled in SharePreferenceUtils, returns at once before the
     * timestamp is touched.
     */
    public void queryPushStatus(Context context) {
        if (context == null) {
            return;
        }
        if (!SharePreferenceUtils.getInstance(context).getEnableNetwork()) {
            return;
        }

        try {
            // 72000000 ms is 20 hours. For example, with the last query at T, a call at T+19h
            // gives 68400000, below the limit, so it returns; at T+21h it continues. Math.abs
            // makes a stored time in the future count as recent too.
            long nowTime = System.currentTimeMillis();
            long oldTime = SharePreferenceUtils.getInstance(context).getQueryGTStatusTime();
            if (Math.abs(nowTime - oldTime) < 72000000L) {
                return;
            }
            // The time is saved before sending, so a failed or unanswered request still blocks the
            // next query for 20 hours.
            SharePreferenceUtils.getInstance(context).setQueryGTStatusTime(nowTime);
        } catch (Throwable e) {
            // If reading or saving the time throws, the error is reported and the request is sent
            // anyway.
            QDasManager.onError(context, e, "error_qihoo");
        }
        // 请求方式为 1
        StringRequest stringRequest = new StringRequest(1, SERVICE_URL, new Response.Listener<String>() {
            // Empty replies are ignored. Only JSON with errno 0 and a data object leads to
            // changes; anything else leaves every channel as it is.
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("errno") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // optInt gives 0 for a missing key. Only 1 opens and 2 closes a
                            // channel; other values leave it alone.
                            int status = data.optInt("getui_status");
                            if (status == 1) {
                                ThirdPartyManager.openGetui(context);
                            }

                            if (status == 2) {
                                ThirdPartyManager.closeGetui(context);
                            }

                            // For example, data with getui_status 2 and jiguang_status 1 calls
                            // closeGetui, then resumeJPush. It leaves umeng untouched, since its
                            // missing key reads 0.
                            int jpushStatus = data.optInt("jiguang_status");
                            if (jpushStatus == 1) {
                                ThirdPartyManager.resumeJPush(context);
                            }

                            if (jpushStatus == 2) {
                                ThirdPartyManager.closeJPush(context);
                            }

                            int umeng = data.optInt("umeng_status");
                            // Status 1 saves the open flag before registering through
                            // UmengManager; status 2 saves it as closed, then disables.
                            if (umeng == 1) {
                                SharePreferenceUtils.getInstance(context).setUmengOpenStatus(true);
                                UmengManager.register(context, new UmengManager.Callback() {
                                    public void onSuccess(String deviceToken) {
                                    }

                                    public void onFailure(String code, String message) {
                                    }
                                });
                            }

                            if (umeng == 2) {
                                SharePreferenceUtils.getInstance(context).setUmengOpenStatus(false);
                                UmengManager.disable(context);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A parse or reflection error is printed and reported; channels switched
                    // before the error stay switched.
                    e.printStackTrace();
                    QDasManager.onError(context, e, "error_qihoo");
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            // Volley sends these as a form body because the request uses method 1, which is
            // Volley's POST.
            protected Map<String, String> getParams() {
                return new HashMap<String, String>() {
                    {
                        // Built each time Volley asks for the body, from the Context captured by
                        // queryPushStatus. The three SDK ids come from AndroidUtils.getMetaData
                        // under PUSH_APPID, JPUSH_APPKEY and UMENG_APPKEY.
                        String appKey = PushClientConfig.getAppKey(context.getApplicationContext());
                        this.put("package_name", context.getPackageName());
                        this.put("app_key", appKey);
                        this.put("getui_app_id", AndroidUtils.getMetaData(context, "PUSH_APPID"));
                        this.put("jpush_app_key", AndroidUtils.getMetaData(context, "JPUSH_APPKEY"));
                        this.put("umeng_app_key", AndroidUtils.getMetaData(context, "UMENG_APPKEY"));
                    }
                };
            }
        };
        // Stores the shared queue and enqueues the request; the listener runs later, after this
        // method has returned.
        requestQueue = getRequestQueue(context);
        requestQueue.add(stringRequest);
    }
}
