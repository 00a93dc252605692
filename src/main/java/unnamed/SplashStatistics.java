/*
 * Sends splash-screen analytics through QHStatAgent with the SDK's shared context. The show, skip
 * and click events each carry the configured app key under the business key.
 */
package unnamed;

import com.qihoo.adsdk.report.QHStatAgent;
import com.qihoo.sdk.qhadsdk.Const;
import com.qihoo.sdk.qhadsdk.QHAdSdk;

import java.util.HashMap;

public class SplashStatistics {
	
	public static void reportSplashShow() {
		HashMap<String, String> params = new HashMap<String, String>();
		// QHAdSdk.qHAdConfig must already be set, because the app key is read here without a null
		// check.
		params.put(Const.QDAS.business_key, QHAdSdk.qHAdConfig.getAppKey());
		QHStatAgent.onEventWithMap(QHAdSdk.contextOfAdSdk, "splash_event_pv",
				params);
	}
	
	public static void reportEvent(String error){
		// Errors go to the error channel with a fixed SDK tag, not as an event map.
		QHStatAgent.onError(QHAdSdk.contextOfAdSdk, error, "QHAdSdk-Android");
	}

	public static void reportSplashSkip() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Const.QDAS.business_key, QHAdSdk.qHAdConfig.getAppKey());
		QHStatAgent.onEventWithMap(QHAdSdk.contextOfAdSdk, "splash_event_skip",
				params);
	}
	
	public static void reportSplashClick() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Const.QDAS.business_key, QHAdSdk.qHAdConfig.getAppKey());
		QHStatAgent.onEventWithMap(QHAdSdk.contextOfAdSdk, "splash_event_click",
				params);
	}
}
