/*
 * Runs a phone-number login and number-verification flow over the cellular network and reports
 * each outcome as a JSON string. init stores the client credentials and creates the message
 * handler, then dispatch type 1005 loads the remote config. dispatch checks for a SIM, mobile data
 * and an active connection, then asks for a cellular network and runs the step named by its type
 * code. That step is a pre-fetch (1000/1001), a login (1002), a verify pre-fetch (1003), a verify
 * login (1004) or the config (1005). Results go back as handler Messages whose what code chooses
 * one of four one-shot callbacks. Static fields carry the shared state: credentials, config, trace
 * ids and access codes.
 */
package com.lorverel.sdk;

import app.support.DeferredCall;
import app.support.DeferredCallWithCode;
import app.support.HttpUtils2;
import app.support.LogUtils2;
import app.support.WaitDialog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkVerifier {

    private static final String LOG_TAG = "NetIdVerification";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    public static volatile NetworkVerifier instance;
    /**
     * Set by init; the SecurityException path in dispatch uses it to open the settings screen.
     */
    public static Context context;
    /**
     * These four callbacks are one-shot: MessageHandler calls one once and then sets it to null,
     * so a later message with no newly set callback is dropped.
     */
    public static VerifyCallback initCallback;
    public static VerifyCallback loginPreCallback;
    public static VerifyCallback verifyCallback;
    public static VerifyCallback loginCallback;
    /**
     * Created by init. Every dispatch, fetchConfig and preLogin path sends through it, so calling
     * those before init fails on a null handler.
     */
    public static MessageHandler handler;

    /**
     * The "content" object of the config response, filled by fetchConfig and read by getAuthUrl.
     * It stays null until a config request gets a parseable answer.
     */
    public static JSONObject config;
    /**
     * Filled by a successful login pre-fetch and sent back as the Trace-Id header by
     * buildPreHeaders. While it is still empty, that header is left out.
     */
    public static String traceId = "";
    /**
     * The verify flow's counterpart of traceId, filled by verifyPre and sent by
     * buildVerifyHeaders.
     */
    public static String verifyTraceId = "";
    public static String loginResult = "";
    public static String verifyLoginResult = "";

    /**
     * Together with packageName, these credentials feed the Authorization digest in every header
     * builder. startPreLogin refuses to run while any of clientId, clientSecret or packageName is
     * null.
     */
    public static String clientId;
    public static String clientSecret;
    public static String packageName;
    /**
     * Set as a side effect of getAuthUrl from the config, then used by buildCodeQuery in the
     * auth-url request.
     */
    public static String appId = "";
    /**
     * Filled by preLogin, cleared when a login fails (what 3).
     */
    public static String maskedMobile;
    /**
     * Filled by preLogin. buildLoginQuery reuses it while it is non-null and only runs a new
     * pre-fetch when it is null.
     */
    public static String accessCode;
    /**
     * Refreshed by every verifyPre call; buildAccessQuery signs it.
     */
    public static String verifyAccessCode;

    /**
     * Turns result Messages into callback calls. The no-argument Handler constructor binds to the
     * Looper of the thread that runs init, so callbacks run on that thread.
     */
    public static class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // msg.what picks the callback. 1 and 3 go to loginCallback, 4 and 5 to verifyCallback,
            // 6 and 7 to loginPreCallback, 8 and 9 to initCallback. Any other value is ignored.
            switch (msg.what) {
                case 1: // 一键登录结果
                    if (loginCallback != null) {
                        loginCallback.onResult((String) msg.obj);
                        loginCallback = null;
                    }
                    // Only the success code for login closes the wait dialog here; on the failure
                    // paths, dispatch calls clearState itself.
                    WaitDialog.dismissCurrent();
                    break;
                case 3: // 登录错误
                    LogUtils2.warn(LOG_TAG, "handler-3");
                    // Clearing the access code makes the next buildLoginQuery run a fresh
                    // pre-fetch rather than reuse a code from a failed login.
                    accessCode = null;
                    maskedMobile = null;
                    if (loginCallback != null) {
                        loginCallback.onResult((String) msg.obj);
                        loginCallback = null;
                    }
                    break;
                case 4: // 号码验证结果
                    if (verifyCallback != null) {
                        verifyCallback.onResult((String) msg.obj);
                        verifyCallback = null;
                    }
                    break;
                case 5: // 号码验证结果
                    // Dropping the verify code means the next verify login needs a new verifyPre.
                    verifyAccessCode = null;
                    if (verifyCallback != null) {
                        verifyCallback.onResult((String) msg.obj);
                        verifyCallback = null;
                    }
                    break;
                case 6: // 一键登录预取号结果
                    LogUtils2.warn(LOG_TAG, "handler-6");
                    if (loginPreCallback != null) {
                        loginPreCallback.onResult((String) msg.obj);
                        loginPreCallback = null;
                    }
                    break;
                case 7: // 一键登录预取号异常
                    LogUtils2.warn(LOG_TAG, "handler-7");
                    if (loginPreCallback != null) {
                        loginPreCallback.onResult((String) msg.obj);
                        loginPreCallback = null;
                    }
                    break;
                case 8: // 初始化结果
                    LogUtils2.warn(LOG_TAG, "handler-8");
                    if (initCallback != null) {
                        initCallback.onResult((String) msg.obj);
                        initCallback = null;
                    }
                    break;
                case 9: // 初始化异常
                    LogUtils2.warn(LOG_TAG, "handler-9");
                    if (initCallback != null) {
                        initCallback.onResult((String) msg.obj);
                        initCallback = null;
                    }
                    break;
            }
        }
    }

    /**
     * The net-id server: the system property netid.server where it is set (a run points it at a
     * stand-in), else the SDK's own.
     */
    private static String server() {
        // The property is read on every call, so changing it affects the next request without a
        // restart.
        return System.getProperty("netid.server", "https://sdk.netid.example");
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both saw null from each creating one.
     */
    public static NetworkVerifier getInstance() {
        if (instance == null) {
            synchronized (NetworkVerifier.class) {
                if (instance == null) {
                    instance = new NetworkVerifier();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without calling preLoginCallback when init has not run yet, so in that case the
     * caller hears nothing back.
     */
    public void startPreLogin(Context context, int timeout, VerifyCallback preLoginCallback) {
        if (clientSecret == null || clientId == null || packageName == null || instance == null) {
            return;
        }
        loginPreCallback = preLoginCallback;
        // Code 1001 is the login pre-fetch type, the one that reports through handler codes 6 and
        // 7.
        new Thread(new DeferredCall(context, timeout, 1001)).start();
    }

    /**
     * Must run before any other entry point, because it supplies the credentials, the handler and
     * the singleton that the other methods check.
     */
    public void init(Context mContext, String secret, String id, VerifyCallback verifyCallback) {
        LogUtils2.debug(LOG_TAG, "init");
        context = mContext;
        clientSecret = secret;
        clientId = id;
        // Outside a binder transaction Binder.getCallingUid returns this process's own uid, so
        // this yields the app's own package name, which goes into the Authorization digest.
        packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // The handler has to exist before dispatch, because dispatch reports even its early
        // failures through it.
        handler = new MessageHandler();
        getInstance();
        initCallback = verifyCallback;
        // Type 1005 fetches the config over cellular and reports to initCallback with what 8 or 9.
        dispatch(context, 5000, 1005);
        // A second deferred task carries type 1000, the silent pre-fetch that stores accessCode
        // without messaging the handler.
        new Thread(new DeferredCall(context, 5000, 1000)).start();
    }

    /**
     * As with startPreLogin, a call made before init returns without calling loginCallback.
     */
    public void login(Context context, int timeout, VerifyCallback loginCallback) {
        if (instance == null) {
            return;
        }
        NetworkVerifier.loginCallback = loginCallback;
        new Thread(new DeferredCallWithCode(context, timeout)).start();
    }

    /**
     * Fetches the config over the given network, stores its "content" object in config and reports
     * to initCallback. It returns the whole parsed response, or null when the body is missing or
     * parsing fails.
     */
    public static JSONObject fetchConfig(Network network) {
        JSONObject result = null;
        try {
            Message msg = new Message();
            String body = HttpUtils2.httpsGet(server() + "/api-config/app/v1/get-config", buildConfigHeaders(), network);
            // A missing body is reported with code 100002 and ends the call before config is
            // touched.
            if (body == null) {
                msg.what = 9;
                msg.obj = "{\"code\":100002}";
                handler.sendMessage(msg);
                return null;
            }
            result = new JSONObject(body);
            // A response without a "result" key throws JSONException. That case skips the message
            // and returns the parsed object as it stands.
            String code = result.getString("result");
            if (code.equals("0")) {
                msg.what = 8;
                msg.obj = "{\"result\":000000}";
            } else {
                msg.what = 9;
                msg.obj = "{\"result\":100001}";
            }
            // The config is stored whether or not result was "0". optJSONObject leaves config null
            // when "content" is absent, so getAuthUrl will try again next time.
            config = result.optJSONObject("content");
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Builds the signed "?code=…&deviceInfo=…&province=…&sign=…" query used by both pre-fetch
     * endpoints. It gets code and province from the auth url, which getAuthUrl resolves from the
     * config. Callers check for the empty string this returns when any step fails.
     */
    public static String buildCodeQuery(Network network) {
        try {
            StringBuffer query = new StringBuffer();
            JSONObject info;
            try {
                String url = getAuthUrl(network);
                if (url != null) {
                    try {
                        // appId was just set by getAuthUrl, so the request carries the config's
                        // app id.
                        info = new JSONObject(HttpUtils2.httpsGet(url + "/api?appid=" + appId, null, network));
                    } catch (JSONException e) {
                        info = null;
                        e.printStackTrace();
                    }
                } else {
                    info = null;
                }
            } catch (Exception e) {
                info = null;
            }
            try {
                // When info is null, or code or province is missing, this throws. The catch below
                // then leaves the buffer empty, and "" is returned.
                String code = info.getString("code");
                String province = info.getString("province");          // 号码归属地
                String deviceInfo = "{\"device-id\":\"1213213-12321321321-3213\"}";
                // The signature covers the raw deviceInfo JSON, while the query below carries its
                // URL-encoded form. The server has to decode it before it can check the sign.
                String sign = md5Hex("code=" + code + "&deviceInfo=" + deviceInfo + "&province=" + province + "&clientSecret=" + clientSecret);
                query.append("?code=");
                query.append(code);
                query.append("&deviceInfo=");
                // the JSON's braces and quotes are not allowed in a URL as they are
                query.append(URLEncoder.encode(deviceInfo, "UTF-8"));
                query.append("&province=");
                query.append(province);
                query.append("&sign=");
                query.append(sign);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return query.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds "?accessCode=…&sign=…" for the verify login, running a fresh verifyPre first so a new
     * verify access code is always signed.
     */
    public static String buildAccessQuery(Network network, int timeout) {
        try {
            StringBuffer query = new StringBuffer();
            // verifyPre clears verifyAccessCode before trying, so a failed pre-fetch shows up as
            // null here rather than as a stale code.
            verifyPre(network, timeout);
            if (verifyAccessCode == null) {
                return null;
            }
            String sign = md5Hex("accessCode=" + verifyAccessCode + "&clientSecret=" + clientSecret);
            query.append("?accessCode=");
            query.append(verifyAccessCode);
            query.append("&sign=");
            query.append(sign);
            return query.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of s as 32 lower-case hex digits. Any failure, including
     * a null s, gives null.
     */
    public static String md5Hex(String s) {
        try {
            byte[] buf = null;
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(s.getBytes("UTF-8"));
                buf = md5.digest();
            } catch (NoSuchAlgorithmException ex) {
                throw new RuntimeException("NoSuchAlgorithmException", ex);
            } catch (UnsupportedEncodingException ex) {
                throw new RuntimeException("UnsupportedEncodingException", ex);
            }
            StringBuilder hax = new StringBuilder(buf.length * 2);
            for (byte b : buf) {
                // Masking turns Java's signed byte into 0–255. For example, byte -1 becomes 255
                // and prints as "ff" instead of a sign-extended value.
                int i = b & 0xFF;
                // Integer.toHexString drops leading zeros, so values below 16 get a padding zero.
                // Byte 0x0A is written as "0a", which keeps every byte at two characters.
                if (i < 0x10) {
                    hax.append("0");
                }
                hax.append(Integer.toHexString(i));
            }
            return hax.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requests a login pre-fetch and stores traceId, maskedMobile and accessCode from the
     * response. Only type 1001 reports the outcome to loginPreCallback (what 6 or 7); other types
     * return the content object or null without messaging.
     */
    public static JSONObject preLogin(Network network, int timeout, int type) {
        try {
            JSONObject content = null;
            Message msg = new Message();
            // Cleared up front so that any failure below leaves no access code, and
            // buildLoginQuery then treats the pre-fetch as failed.
            NetworkVerifier.accessCode = null;
            String query = buildCodeQuery(network);
            // The empty string is buildCodeQuery's failure signal.
            if (query.equals("")) {
                LogUtils2.error("loginPre", "登录预取号失败");
                if (type == 1001) {
                    msg.obj = "{\"result\":1}";
                    msg.what = 7;
                    handler.sendMessage(msg);
                }
                return null;
            }
            String url = server() + "/api-net-id/app/v1/pre-net-id" + query;
            String result = HttpUtils2.httpsGetWithTrace(url, buildPreHeaders(), network, timeout);
            if (result == null) {
                if (type == 1001) {
                    msg.obj = "{\"result\":1}";
                    msg.what = 7;
                    handler.sendMessage(msg);
                }
                return null;
            }
            try {
                JSONObject body = new JSONObject(result);
                String code = body.getString("result");
                if (code.equals("0")) {
                    content = body.getJSONObject("content");
                    traceId = content.getString("Trace-Id");
                    // substring(2,13) keeps the 11 characters at indexes 2 through 12. A
                    // maskMobile shorter than 13 characters throws here, and the outer catch
                    // returns null.
                    maskedMobile = content.getString("maskMobile").substring(2,13);
                    accessCode = content.getString("accessCode");
                    // Types other than 1001 return here, so for them the success message below is
                    // never sent.
                    if (type != 1001) {
                        return content;
                    }
                } else {
                    if (type == 1001) {
                        msg.obj = "{\"result\":1}";
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                    return null;
                }
                // JSONObject.quote wraps and escapes the masked number, so the message is valid
                // JSON whatever characters it holds.
                msg.obj = "{\"result\":0, \"maskMobile\":" + JSONObject.quote(maskedMobile) + "}";
                msg.what = 6;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return content;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Verify-flow pre-fetch. It stores verifyTraceId and verifyAccessCode and returns the content
     * object, or null on any failure. It sends no handler messages; the outcome is seen through
     * verifyAccessCode.
     */
    public static JSONObject verifyPre(Network network, int timeout) {
        try {
            JSONObject content = null;
            verifyAccessCode = null;
            String query = buildCodeQuery(network);
            if (query.equals("")) {
                LogUtils2.error("verifyPre", "号码验证预取号失败");
                return null;
            }
            String url = server() + "/api-verify-mobile/app/v1/pre-net-id" + query;
            // Uses the login flow's headers, so the Trace-Id sent here comes from traceId, not
            // verifyTraceId.
            String result = HttpUtils2.httpsGetWithTrace(url, buildPreHeaders(), network, timeout);
            if (result == null) {
                return null;
            }
            try {
                JSONObject body = new JSONObject(result);
                String code = body.getString("result");
                if (!code.equals("0")) {
                    return null;
                }
                content = body.getJSONObject("content");
                verifyTraceId = content.getString("Trace-Id");
                verifyAccessCode = content.getString("accessCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return content;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds "?accessCode=…&sign=…" for the login request, where sign is the MD5 of
     * "accessCode=<code>&clientSecret=<secret>".
     */
    public static String buildLoginQuery(Network network, int timeout) {
        try {
            StringBuffer query = new StringBuffer();
            String sign;
            // With no stored code, a pre-fetch of type 1001 runs inline on this network, which
            // also reports to loginPreCallback if one is set.
            if (accessCode == null) {
                preLogin(network, timeout, 1001);
            }
            if (accessCode != null && clientSecret != null) {
                try {
                    sign = md5Hex("accessCode=" + accessCode + "&clientSecret=" + clientSecret);
                    query.append("?accessCode=");
                    query.append(accessCode);
                    query.append("&sign=");
                    query.append(sign);
                } catch (Exception e) {
                }
            }
            // Returns "" when there is still no access code or secret; the 1002 branch of dispatch
            // treats that as a failed login.
            return query.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same digest headers as buildPreHeaders, but the Trace-Id comes from verifyTraceId for the
     * verify-login request.
     */
    public static HashMap<String, String> buildVerifyHeaders() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            /* 获取当前日期 */
            String reqTimestamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            String authorization = "Digest ";
            // The digest input is "$secret$id$timestamp$package$secret$", using the 17-digit
            // timestamp above (4 digits for the year and 2 each for month, day, hour, minute and
            // second, plus 3 for milliseconds). A null field is concatenated as the text "null".
            String str = "$" + clientSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageName + "$" + clientSecret + "$";
            authorization += md5Hex(str);
            HashMap<String, String> map = new HashMap<>();
            map.put("Client-Type", "Android");
            map.put("Client-Id", clientId);
            map.put("Req-Timestamp", reqTimestamp);
            map.put("Authorization", authorization);
            // Trace-Id is sent only after a verify pre-fetch has produced one.
            if (!verifyTraceId.equals("")) {
                map.put("Trace-Id", verifyTraceId);
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the headers for the pre-fetch and login requests: client type and id, a millisecond
     * timestamp, and an MD5 digest over the credentials and that timestamp.
     */
    public static HashMap<String, String> buildPreHeaders() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            /* 获取当前日期 */
            String reqTimestamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            String authorization = "Digest ";
            String str = "$" + clientSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageName + "$" + clientSecret + "$";
            authorization += md5Hex(str);
            HashMap<String, String> map = new HashMap<>();
            map.put("Client-Type", "Android");
            map.put("Client-Id", clientId);
            map.put("Req-Timestamp", reqTimestamp);
            map.put("Authorization", authorization);
            // traceId starts empty, so the first pre-fetch goes out without Trace-Id. Later
            // requests echo the id from the last successful pre-fetch.
            if (!traceId.equals("")) {
                map.put("Trace-Id", traceId);
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The config request carries no Trace-Id, since the config is fetched before any pre-fetch has
     * produced one.
     */
    public static HashMap<String, String> buildConfigHeaders() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            /* 获取当前日期 */
            String reqTimestamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            String authorization = "Digest ";
            String str = "$" + clientSecret + "$" + clientId + "$" + reqTimestamp + "$" + packageName + "$" + clientSecret + "$";
            authorization += md5Hex(str);
            HashMap<String, String> map = new HashMap<>();
            map.put("Client-Type", "Android");
            map.put("Client-Id", clientId);
            map.put("Req-Timestamp", reqTimestamp);
            map.put("Authorization", authorization);
            // the signed Authorization value is left out of the log
            HashMap<String, String> logged = new HashMap<>(map);
            logged.remove("Authorization");
            LogUtils2.debug("header", logged.toString());
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolves the auth url in two steps. It takes nisPortalAddress and appId from the config,
     * fetching the config first if needed, then queries that portal and returns its "authurl". It
     * returns null on any failure or error response.
     */
    public static String getAuthUrl(Network network) {
        JSONObject content;
        try {
            if (config == null) {
                // fetchConfig stores the "content" object in config itself
                fetchConfig(network);
            }
            try {
                // When the config is still null after the fetch, this throws NullPointerException,
                // and the catch below returns null.
                String nisPortalAddr = config.getString("nisPortalAddress");
                appId = config.getString("appId");
                String body = HttpUtils2.httpsGet(nisPortalAddr + "?appid=" + appId, null, network);
                content = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // a response whose first key is "code" is an error
        boolean isError = false;
        try {
            Iterator<String> keys = content.keys();
            if (keys.hasNext()) {
                // Only the first key that the iterator yields is checked. A body that has "code"
                // as a later key is still treated as a success.
                isError = keys.next().toString().equals("code");
            }
        } catch (Exception e) {
            isError = false;
        }
        if (isError) return null;
        try {
            return content.getString("authurl");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every failure path in dispatch calls this before messaging, so a wait dialog never outlives
     * a failed request.
     */
    public static void clearState() {
        WaitDialog.dismissCurrent();
    }

    /**
     * Maps a request type to the what code for its failure: 1001→7, 1002→3, 1004→5, and any other
     * type (1000, 1003, 1005)→9. For example, a verify pre-fetch (1003) that times out is reported
     * to initCallback as 9.
     */
    private static int failureWhat(int type) {
        switch (type) {
            case 1001:
                return 7;
            case 1002:
                return 3;
            case 1004:
                return 5;
            default:
                return 9;
        }
    }

    /**
     * Checks the device can reach a cellular network, then requests one and runs the step for type
     * once it is available. The tl value is both the network-request timeout (API 26 and later)
     * and the timeout passed to the HTTP calls. Every outcome is reported through handler except
     * types 1000 and 1003, whose results are only stored in static fields.
     */
    public static void dispatch(Context content, int tl, int type) {
        try {
            // A SIM reported as unknown counts as missing here, because hasSim only accepts known
            // states.
            boolean noSim = !hasSim(content);
            if (noSim){
                LogUtils2.error("NETWORK", "NO NETWORK");
                Message msg = new Message();
                msg.obj = "{\"result\":100002}";
                clearState();
                // Only types 1001, 1002, 1004 and 1005 set what here. Any other type leaves it at
                // 0, which MessageHandler has no case for.
                switch (type) {
                    case 1001:
                        LogUtils2.error("NETWORK", "NO NETWORK-TYPE_LOGIN_PRE");
                        msg.what = 7;
                        break;
                    case 1002:
                        LogUtils2.error("NETWORK", "NO NETWORK-TYPE_LOGIN");
                        msg.what = 3;
                        break;
                    case 1004:
                        msg.what = 5;
                        break;
                    case 1005:
                        LogUtils2.error("NETWORK", "NO NETWORK-TYPE_PRE");
                        msg.what = 9;
                        break;
                }
                handler.sendMessage(msg);
                return;
            }
            boolean isGprsOn = false;
            try {
                ConnectivityManager manager = (ConnectivityManager) content.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // getMobileDataEnabled is a hidden method, so it is reached by reflection. If the
                // lookup or call fails, mobile data is treated as off.
                Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabledMethod.setAccessible(true);
                isGprsOn = (boolean) getMobileDataEnabledMethod.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
                isGprsOn = false;
            }
            if (!isGprsOn) {
                LogUtils2.error("NETWORK", "NO NETWORK");
                Message msg = new Message();
                msg.obj = "{\"result\":100002}";
                clearState();
                switch (type) {
                    case 1001:
                        LogUtils2.error("NETWORK", "NO NETWORK-TYPE_LOGIN_PRE");
                        msg.what = 7;
                        break;
                    case 1002:
                        LogUtils2.error("NETWORK", "NO NETWORK-TYPE_LOGIN");
                        msg.what = 3;
                        break;
                    case 1004:
                        msg.what = 5;
                        break;
                    case 1005:
                        LogUtils2.error("NETWORK", "NO NETWORK-TYPE_PRE");
                        msg.what = 9;
                        break;
                }
                handler.sendMessage(msg);
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) content.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // This checks whichever network is active now, so a Wi-Fi connection also passes.
                // The cellular requirement is enforced by the request below.
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    LogUtils2.error("NETWORK", "NO NETWORK");
                    Message msg = new Message();
                    // Unlike the two checks above, this failure reports result 1 rather than
                    // 100002, and its type→what mapping is its own list, not failureWhat.
                    msg.obj = "{\"result\":1}";
                    clearState();
                    switch (type) {
                        case 1000:
                            LogUtils2.error("NETWORK", "NO NETWORK-TYPE_PRE");
                            msg.what = 7;
                            break;
                        case 1001:
                            LogUtils2.error("NETWORK", "NO NETWORK-TYPE_LOGIN_PRE");
                            msg.what = 6;
                            break;
                        case 1002:
                            LogUtils2.error("NETWORK", "NO NETWORK-TYPE_LOGIN");
                            msg.what = 3;
                            break;
                        case 1004:
                            msg.what = 5;
                            break;
                        case 1005:
                            msg.what = 9;
                            break;
                    }
                    handler.sendMessage(msg);
                } else {
                    // request a cellular network with internet access
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                    // onAvailable runs the step for type on the granted network and then
                    // unregisters. onUnavailable reports the failure code for type.
                    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(final Network network) {
                            super.onAvailable(network);
                            LogUtils2.debug(LOG_TAG, "onAvailable");
                            int timeout = tl;
                            Message msg;
                            switch (type) {
                                // Types 1000 and 1001 share preLogin, which itself decides whether
                                // to message (1001 only).
                                case 1000:
                                case 1001:
                                    preLogin(network, timeout, type);
                                    break;
                                case 1002:
                                    try {
                                        // Runs an inline pre-fetch first when no access code is
                                        // stored.
                                        String query = buildLoginQuery(network, timeout);
                                        msg = new Message();
                                        if (query.equals("")) {
                                            LogUtils2.error("goLogin", "登录失败");
                                            msg.what = 3;
                                            msg.obj = "{\"result\":1}";
                                        } else {
                                            String url = server() + "/api-net-id/app/v1/login" + query;
                                            // The response is also kept in loginResult for later
                                            // reads.
                                            NetworkVerifier.loginResult = HttpUtils2.httpGet(url, buildPreHeaders(), timeout);
                                            if (NetworkVerifier.loginResult != null) {
                                                try {
                                                    JSONObject body = new JSONObject(NetworkVerifier.loginResult);
                                                    String code = body.getString("result");
                                                    // A non-"0" result gives what 3, but only while
                                                    // loginCallback is set. Otherwise what stays 0 and
                                                    // MessageHandler drops the message.
                                                    if (!code.equals("0")) {
                                                        if (loginCallback != null) {
                                                            msg.what = 3;
                                                            msg.obj = "{\"result\":1}";
                                                        }
                                                    } else {
                                                        msg.what = 1;
                                                    }
                                                    // Both branches end up sending the raw response as
                                                    // obj, so the callback receives the server's own
                                                    // JSON on success and on a non-"0" result.
                                                    msg.obj = NetworkVerifier.loginResult;
                                                } catch (JSONException e) {
                                                    msg.what = 3;
                                                    msg.obj = "{\"result\":1}";
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                msg.what = 3;
                                                msg.obj = "{\"result\":1}";
                                            }
                                        }
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        msg = new Message();
                                        msg.what = 3;
                                        msg.obj = "{\"result\":1}";
                                        handler.sendMessage(msg);
                                    }
                                    break;
                                case 1003:
                                    // Results land only in verifyTraceId and verifyAccessCode; no
                                    // message is sent.
                                    verifyPre(network, timeout);
                                    break;
                                case 1004:
                                    try {
                                        String accessQuery = buildAccessQuery(network, timeout);
                                        // A null query (failed verify pre-fetch) skips the request
                                        // and falls through to what 5.
                                        NetworkVerifier.verifyLoginResult = accessQuery == null ? null : HttpUtils2.httpGet(server() + "/api-verify-mobile/app/v1/login" + accessQuery, buildVerifyHeaders(), timeout);
                                        msg = new Message();
                                        if (NetworkVerifier.verifyLoginResult != null) {
                                            try {
                                                JSONObject body = new JSONObject(NetworkVerifier.verifyLoginResult);
                                                String code = body.getString("result");
                                                if (!code.equals("0")) {
                                                    if (verifyCallback != null) {
                                                        msg.what = 5;
                                                        msg.obj = "{\"result\":1}";
                                                    }
                                                } else {
                                                    msg.what = 4;
                                                }
                                                // As in the login branch, the raw verify response
                                                // becomes obj whichever of 4 or 5 was chosen.
                                                msg.obj = NetworkVerifier.verifyLoginResult;
                                            } catch (JSONException e) {
                                                msg.what = 5;
                                                msg.obj = "{\"result\":1}";
                                                e.printStackTrace();
                                            }
                                        } else {
                                            msg.what = 5;
                                            msg.obj = "{\"result\":1}";
                                        }
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        msg = new Message();
                                        msg.what = 5;
                                        msg.obj = "{\"result\":1}";
                                        handler.sendMessage(msg);
                                    }
                                    break;
                                case 1005:
                                    fetchConfig(network);
                                    break;
                            }
                            // Unregistering after one run keeps later changes on this network from
                            // repeating the request.
                            connectivityManager.unregisterNetworkCallback(this);
                        }

                        @Override
                        public void onUnavailable() {
                            // No cellular network came up within the timeout.
                            clearState();
                            Message msg = new Message();
                            msg.obj = "{\"result\":1}";
                            // For example, type 1004 gives what 5, so the pending verifyCallback
                            // receives {"result":1}.
                            msg.what = failureWhat(type);
                            handler.sendMessage(msg);
                        }
                    };
                    try {
                        // The timeout overload of requestNetwork exists from API 26. On older
                        // releases no timeout is set, so onUnavailable is not driven by tl there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            connectivityManager.requestNetwork(builder.build(), networkCallback, tl);
                        } else {
                            connectivityManager.requestNetwork(builder.build(), networkCallback);
                        }
                    } catch (SecurityException e) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be
                        // an Activity. The screen opened is the write-settings page for this app's
                        // package.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // The retry uses no timeout, so only onAvailable or a later network change
                        // will end it.
                        connectivityManager.requestNetwork(builder.build(), networkCallback);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A missing ConnectivityManager is always reported as what 7 (pre-fetch failure),
                // whatever the type.
                Message msg = new Message();
                msg.obj = "{\"code\":1}";
                msg.what = 7;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = "{\"code\":1}";
            // Any unexpected exception in the checks is mapped to the type's failure code, with
            // {"code":1} as the payload.
            msg.what = failureWhat(type);
            handler.sendMessage(msg);
        }
    }

    /**
     * Reports whether a SIM is present. Every state except ABSENT and UNKNOWN counts as present,
     * including locked ones.
     */
    public static boolean hasSim(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();
            return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the telephony lookup throws, in which case dispatch treats the device
        // as having no SIM.
        return false;
    }
}
