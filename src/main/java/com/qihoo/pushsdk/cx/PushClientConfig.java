/*
 * Process-wide static settings for the push SDK, set by the host app and read by PushClientAgent
 * and the services. Ids, secrets, vendor keys, layout and icon names, report URLs and keep-alive
 * choices live only in static fields. The network, multiplexing, open-API and message-parsing
 * switches go through SharePreferenceUtils, so those calls need a Context. Some getters layer
 * fallbacks between a value set in code and manifest metadata, with the order depending on the
 * getter. Keep-alive and heart-beat setters write straight through to KeepAliveManager and
 * PushConfigStore.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.pushsdk.config.PushConfigStore;
import com.qihoo.pushsdk.keepalive.KeepAliveManager;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.io.File;

public class PushClientConfig {

	private static final String version = "2.3.3";
	private static final String TAG = PushClientConfig.class.getSimpleName();

	/**
	 * Read only by the no-argument getApiSecret and written only by setApiSecret, which is an
	 * instance method, so callers need an instance to change it.
	 */
	private static String API_KEY = "API_SECRET_PLACEHOLDER";
	/**
	 * Set in code by setAppSecret; while null or empty, getAppSecret falls back to the manifest
	 * APP_SECRET.
	 */
	private static String APP_SECRET;
	private static String mUserId;
	private static String mProductId;
	/**
	 * Starts as an empty string rather than null.
	 */
	private static String mUserDefinedLayoutName = "";
	/**
	 * Stays 0 until setMaxNotificationNumber is called; the setter does no range check.
	 */
	private static int mMaxNotificationNumber = 0;
	private static boolean isTestServer = false;
	private static boolean useSigStrToKeepAlive = false;
	private static boolean useForgroundServiceKeepAlive = false;
	private static String alphaIconName;

	//qdas上报通道
	private static int sQdasReportChannel = 0;
	//上报地址
	private static String sQdasReportServerUrl;
	/**
	 * Written only by the three-URL setQdasReportServer; the two-URL overload leaves it unchanged.
	 */
	private static String sQdasReportEncryptionServerUrl;
	//上报配置地址
	private static String sQdasReportConfigServerUrl;

	//各厂商push信息
	private static String MEIZU_APP_KEY;//魅族appkey
	private static String MEIZU_APP_ID;//魅族appid
	private static String MIUI_APP_KEY;//小米app key
	private static String MIUI_APP_ID;//小米app id
	private static String OPPO_APP_KEY;//oppo app key
	private static String OPPO_APP_SECRET;//oppo app secret

	public static String getAlphaIconName() {
		return alphaIconName;
	}
	
	public static String getApiSecret() {
		return API_KEY;
	}
	
	/**
	 * Reads only the manifest API_SECRET metadata and does not consult the value set by
	 * setApiSecret.
	 */
	public static String getApiSecret(Context context) {
	    String api_secret;
	    api_secret= AndroidUtils.getMetaData(context, "API_SECRET");
		return api_secret;
	}

	/**
	 * Same precedence as PushClientAgent.start: manifest APP_KEY first, then the product id set in
	 * code, so the result can still be empty or null when neither is present.
	 */
	public static final String getAppKey(Context context){
		String productId = AndroidUtils.getMetaData(context.getApplicationContext(), "APP_KEY");
		if(TextUtils.isEmpty(productId)){
			productId = PushClientConfig.getProductId();
		}
		return productId;
	}

	/**
	 * Precedence is the reverse of getAppKey: the secret set in code wins and the manifest
	 * APP_SECRET is only the fallback.
	 */
	public static final String getAppSecret(Context context) {
		if(TextUtils.isEmpty(APP_SECRET)) {
			return AndroidUtils.getMetaData(context.getApplicationContext(), "APP_SECRET");
		}else {
			return APP_SECRET;
		}
	}

	/**
	 * 是否关闭SDK对消息的解析
	 * @return   true :不解析，消息原样透传给应用
	 *           false:由SDK解析消息
	 */
	public static boolean getCloseSdkParseMessage(Context context) {
		return SharePreferenceUtils.getInstance(context).getCloseSdkParseMessage();
	}

	/**
	 * Uses the same fallback as PushClientAgent.start for the user id, so both resolve to the same
	 * value for the same state.
	 */
	public static String getDeviceId(Context context){
		String userId = getUserId();
		if(TextUtils.isEmpty(userId)){
			userId = AndroidUtils.getDeviceM2(context);
		}
		return userId;
	}

	public static int getMaxNotificationNumber() {
		return mMaxNotificationNumber;
	}

	public static String getMeizuAppId(){return MEIZU_APP_ID;}

	public static String getMeizuAppKey(){return MEIZU_APP_KEY;}

	public static String getMiuiAppId(){return MIUI_APP_ID;}

	public static String getMiuiAppKey(){return MIUI_APP_KEY;}

	public static String getOppoAppKey(){return OPPO_APP_KEY;}

	public static String getOppoAppSecret(){return OPPO_APP_SECRET;}

	public static String getProductId() {
		return mProductId;
	}

	public static int getQdasReportChannel() {
		return sQdasReportChannel;
	}

	public static String getQdasReportConfigServerUrl() {
		return sQdasReportConfigServerUrl;
	}

	public static String getQdasReportEncryptionServerUrl() {
		return sQdasReportEncryptionServerUrl;
	}

	public static String getQdasReportServerUrl() {
		return sQdasReportServerUrl;
	}

	/**
	 *  获取SDK版本号
	 * @return SDK版本
	 */
	public static String getSDKVersion() {
		return version;
	}
	
	public static String getUserDefinedLayoutName() {
		return mUserDefinedLayoutName;
	}

	public static String getUserId() {
		return mUserId;
	}

	/**
	 * 是否使用测试服务器地址
	 */
	public static boolean isIsTestServer() {
		return isTestServer;
	}

	public static boolean isNetworkEnable(Context context) {
        return SharePreferenceUtils.getInstance(context).getEnableNetwork();
    }

	public static boolean isSupportMultiplex(Context context) {
		return SharePreferenceUtils.getInstance(context).getSupportMultiplex();
	}

	/**
	 * Always true; no setter changes it.
	 */
	public static boolean isSupportNewQs() {
		return true;
	}

	public static boolean isSupportOpenApi(Context context) {
		return SharePreferenceUtils.getInstance(context).getSupportOpenApi();
	}

	public static boolean isUseForgroundServiceKeepAlive() {
		return useForgroundServiceKeepAlive;
	}

	public static boolean isUseSigStrToKeepAlive() {
		return useSigStrToKeepAlive;
	}

	public static void setAccountKeepLive(boolean enable) {
		KeepAliveManager.pushWakeEnabled = enable;
	}

	public static void setAlphaIconName(String alphaIconName) {
		PushClientConfig.alphaIconName = alphaIconName;
	}

	public void setApiSecret(String api_secret){
		API_KEY = api_secret;
	}

	public static void setAppSecret(String secret) {
		APP_SECRET = secret;
	}

	/**
	 * Writes KeepAliveManager.jobSchedulerEnabled, while setJobKeepLive writes accountSyncEnabled
	 * and setAccountKeepLive writes pushWakeEnabled. Go by these targets, not the method names,
	 * when changing which keep-alive path an app enables.
	 */
	public static void setBootKeepLive(boolean enable) {
		KeepAliveManager.jobSchedulerEnabled = enable;
	}

	/**
	 * 设置是否关闭SDK对消息的解析
	 *
	 * @param value   true :不解析，消息原样透传给应用
	 *                false:由SDK解析消息
	 */
	public static void setCloseSdkParseMessage(Context context, boolean value) {
		SharePreferenceUtils.getInstance(context).setCloseSdkParseMessage(value);
	}

	public static void setEnableNetwork(Context context, boolean enable) {
		SharePreferenceUtils.getInstance(context).setEnableNetwork(enable);
	}

	public static void setFileLog(boolean fileLog) {
		Log.d(TAG, "setFileLog:" + fileLog);
		// initFileLog runs before the flag is set on every call, and takes its context from
		// AppContext rather than from a parameter.
		LogUtils.initFileLog(AppContext.getContext());
		LogUtils.setFileLog(fileLog);
	}

	public static void setFileLogPath(File fileLogPath) {
		LogUtils.setFileLogPath(fileLogPath);
	}
	
	/**
	 * One value is written as the current, minimum and maximum heart-beat timeout, which pins it;
	 * for example 60000 sets all three to 60000.
	 */
	public static void setHeartBeatTimeOut(long timeOut) {
		PushConfigStore.getInstance().setHeartBeatTimeOut(timeOut);
		PushConfigStore.getInstance().setMinHeartBeatTimeOut(timeOut);
		PushConfigStore.getInstance().setMaxHeartBeatTimeOut(timeOut);
	}

	public static void setJobKeepLive(boolean enable) {
		KeepAliveManager.accountSyncEnabled = enable;
	}
	
	public static void setLogcatLog(boolean consoleLog) {
		LogUtils.setLogcatLog(consoleLog);
	}

	/**
	 * 设置最大通知数量
	 */
	public static void setMaxNotificationNumber(int maxNotificationNumber) {
		mMaxNotificationNumber = maxNotificationNumber;
	}

	public static void setMeizuAppId(String appId) {
		MEIZU_APP_ID = appId;
	}

	public static void setMeizuAppKey(String appKey) {
		MEIZU_APP_KEY = appKey;
	}

	public static void setMiuiAppId(String appId) {
		MIUI_APP_ID = appId;
	}

	public static void setMiuiAppKey(String appKey) {
		MIUI_APP_KEY = appKey;
	}

	public static void setOppoAppKey(String appKey) {
		OPPO_APP_KEY = appKey;
	}

	public static void setOppoAppSecret(String secret) {
		OPPO_APP_SECRET = secret;
	}

	public static void setProductId(String productId) {
		mProductId = productId;
	}

	/**
	 * 设置数据上报通道，只接受0到2，其他值忽略
	 */
	public static void setQdasReportServer(int report_channel) {
		// Example: 2 is stored, while 3 or -1 silently leave the previous channel (0 by default)
		// in place.
		if(report_channel >= 0 && report_channel <= 2) {
			sQdasReportChannel = report_channel;
		}
	}

	/**
	 * 设置自定义数据服务器地址
	 * @param report_server 日志数据服务器
	 * @param config_server 配置服务器
	 */
	public static void setQdasReportServer(String report_server, String config_server) {
		// Both URLs must pass NetUtils.validateUrl; if either fails, neither field changes and an
		// IllegalArgumentException is thrown.
		if (NetUtils.validateUrl(report_server) && NetUtils.validateUrl(config_server)) {
			sQdasReportServerUrl = report_server;
			sQdasReportConfigServerUrl = config_server;
		} else {
			throw new IllegalArgumentException("qdas report address is not valid");
		}
	}

	public static void setQdasReportServer(String report_server, String encryption_server, String config_server) {
		// All or nothing, like the two-URL overload: one invalid URL throws and leaves all three
		// fields as they were.
		if (NetUtils.validateUrl(report_server) && NetUtils.validateUrl(encryption_server) && NetUtils.validateUrl(config_server)) {
			sQdasReportServerUrl = report_server;
			sQdasReportEncryptionServerUrl = encryption_server;
			sQdasReportConfigServerUrl = config_server;
		} else {
			throw new IllegalArgumentException("qdas report address is not valid");
		}
	}

	/**
	 *  设置是否支持设备多路复用
	 */
	public static void setSupportMultiplex(Context context, boolean supportMultiplex) {
		SharePreferenceUtils.getInstance(context).setSupportMultiplex(supportMultiplex);
	}
	
	/**
	 * Read by PushClientAgent.start: while enabled, the app secret check is skipped.
	 */
	public static void setSupportOpenApi(Context context, boolean enable) {
		SharePreferenceUtils.getInstance(context).setSupportOpenApi(enable);
	}

	public static void setTestServer(boolean isTestServer) {
		PushClientConfig.isTestServer = isTestServer;
	}

	public static void setUseForgroundServiceKeepAlive(boolean useForgroundServiceKeepAlive) {
		PushClientConfig.useForgroundServiceKeepAlive = useForgroundServiceKeepAlive;
	}

	public static void setUseSigStrToKeepAlive(boolean useSigStrToKeepAlive) {
		PushClientConfig.useSigStrToKeepAlive = useSigStrToKeepAlive;
	}
	
	public static void setUserDefinedLayoutName(String userDefinedLayoutName) {
		PushClientConfig.mUserDefinedLayoutName = userDefinedLayoutName;
	}

	public static void setUserId(String userId) {
		mUserId = userId;
	}

}
