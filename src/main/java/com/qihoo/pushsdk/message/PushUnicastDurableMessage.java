/*
 * Sends a sample push message to this device through the HTTP API in two chained Volley POSTs.
 * postMessage picks endpoint URLs for open-API, test-server or default mode; queryAuthorization
 * posts a signed request, and on errno 0 with a data object its callback passes the returned
 * access_token to sendMessage. sendMessage posts a sample notification or transmission message
 * addressed to PushClientConfig's user ID, or to AndroidUtils.getDeviceM2 when that is empty. Both
 * requests share one lazily created static RequestQueue, and responses and errors are only logged.
 */
package com.qihoo.pushsdk.message;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qihoo.qdas.QDasManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUnicastDurableMessage {
    /**
     * Created on the first getRequestQueue call from the application context and reused for every
     * later request.
     */
    private static RequestQueue requestQueue;
    private static final String TAG = PushUnicastDurableMessage.class.getSimpleName();

    /**
     * Default until postMessage reassigns it; the open-API branch leaves it unchanged, so it keeps
     * the default or the value set by an earlier call.
     */
    private static String AUTHORIZATION_URL = "https://gateway.example:8443/api/v2/authorization";

    /**
     * Every branch of postMessage reassigns this before any request is queued.
     */
    private static String SERVICE_URL = "https://gateway.example:8443/api/v2/messages/send";


    /**
     * Volley calls this from getParams, so the timestamp and signature are computed when the
     * request body is built, not when it is queued.
     */
    private static HashMap<String, String> getHashMap(final Context context) {
        return new HashMap<String, String>() {
            {
                String appKey = PushClientConfig.getAppKey(context.getApplicationContext());
                String appSecret = PushClientConfig.getAppSecret(context.getApplicationContext());
                String apiSecret = PushClientConfig.getApiSecret(context.getApplicationContext());
                Long timestamp = System.currentTimeMillis() / 1000;
                // The signature input concatenates app key, app secret, API secret and the seconds
                // timestamp in this order, e.g. "k", "s", "a" and 1000 give "ksa1000", which
                // getMD5code then hashes.
                final String sign = appKey + appSecret + apiSecret + timestamp;
                final String md5code = MD5Util.getMD5code(sign);
                put("sign", md5code);
                put("timestamp", timestamp + "");
                put("app_key", appKey);
                LogUtils.d(TAG, "timestamp:" + timestamp + "  app_key:" + appKey);
            }
        };
    }

    /**
     * Builds the message form; the common fields after the try block are added even if building
     * the extras JSON fails.
     */
    private static HashMap<String, String> getHashMap(final Context context, final boolean isNotification, final String accessToken) {
        return new HashMap<String, String>() {
            {
                String appKey = PushClientConfig.getAppKey(context.getApplicationContext());
                try {
                    if (isNotification) {
                        put("msg_type", "1");//1:通知消息0:透传消息
                        put("title", "");
                        final String testMsg = "收到一条测试消息内容,示例开发者平台";
                        put("content", testMsg);
                        put("is_ring", "1");
                        put("is_light", "1");
                        put("is_vibrate", "1");
                        put("is_clearable", "1");
                        put("later_action", "2");
                        put("jump_to", "com.qpush.demo.TestActivity");
                        put("icon", "");
                        put("notify_image", "");
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", "demo_user");
                        jsonObject.put("", "girl");
                        put("extras", jsonObject.toString());
                    } else {
                        put("msg_type", "0");//1:通知消息0:透传消息
                        put("title", "");
                        put("content", "这是透传消息内容");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    QDasManager.onError(context, e, "");
                }

                put("app_key", appKey);
                put("access_token", accessToken);
                put("expire_time", "1");
                put("offline", "1");
                put("send_type", "1");
                String push_id = PushClientConfig.getUserId();
                // Addresses the message to the push user ID when set, otherwise to the device
                // value from AndroidUtils.
                put("send_list", (TextUtils.isEmpty(push_id)) ? AndroidUtils.getDeviceM2(context) : push_id);
            }
        };
    }

    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void postMessage(final Context context, final boolean notification) {

        // The open-API check comes first, so it wins over the test-server flag.
        if (PushClientConfig.isSupportOpenApi(context)) {
            SERVICE_URL = "http://node.example:6600/message/send?type=UnicastDurable";
        } else if (PushClientConfig.isIsTestServer()) {
            AUTHORIZATION_URL = "https://staging.example:8443/api/v2/authorization";
            SERVICE_URL = "https://staging.example:8443/api/v2/messages/send";
        } else {
            AUTHORIZATION_URL = "https://gateway.example/api/v2/authorization";
            SERVICE_URL = "https://gateway.example/api/v2/messages/send";
        }
        // sendMessage runs only from a successful authorization response; on any failure nothing
        // is sent and no callback fires.
        queryAuthorization(context, new AuthorizationCallback() {
            @Override
            public void onAuthorized(String accessToken) {
                sendMessage(context, notification, accessToken);
            }
        });
    }

    private static void queryAuthorization(final Context context, final AuthorizationCallback callback) {
        final StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                AUTHORIZATION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, "Authorization response received");
                        // An empty response is dropped silently.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errno = jsonObject.optInt("errno");
                            // A missing errno reads as 0 and counts as success; a missing
                            // access_token is passed on as an empty string.
                            if (errno == 0) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    String accessToken = data.optString("access_token");
                                    callback.onAuthorized(accessToken);
                                }
                            }
                        } catch (Throwable e) {
                            QDasManager.onError(context, e, "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, "VolleyError:" + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form body of the POST.
                return getHashMap(context);
            }
        };
        requestQueue = getRequestQueue(context);
        requestQueue.add(postRequest);
    }

    /**
     * Can also be called directly with a known token; it posts to whatever SERVICE_URL currently
     * holds.
     */
    public static void sendMessage(final Context context, final boolean notification, final String accessToken) {
        final StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                SERVICE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(TAG, "Response:" + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, "VolleyError:" + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return getHashMap(context, notification, accessToken);
            }
        };
        requestQueue = getRequestQueue(context);
        requestQueue.add(postRequest);
    }

    /**
     * Lets queryAuthorization hand the token to postMessage's continuation without knowing what is
     * sent next.
     */
    private interface AuthorizationCallback {
        void onAuthorized(String accessToken);
    }
}
