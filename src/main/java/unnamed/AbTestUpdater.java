/*
 * Fetches A/B test assignments over HTTP and caches them in preferences under the app key.
 * updateTestNow checks the mode, network, config.b and the refresh interval, then queues a task
 * that builds a GET query and passes it to requestTestUpdate. The query holds system parameters,
 * labels stored by saveCustomLabels and device parameters. On a successful reply,
 * requestTestUpdate stamps lastTestUpdate and hands the data object to saveTestsToCache; when the
 * stored cache string changes it clears a completion flag and calls
 * listener.testManager.onSuccess. The static context and screen fields are shared by all
 * instances, and each constructor call replaces the context.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.adsdk.report.DelayedRunnable;
import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.abtest.ABTestConfig;
import com.qihoo.adsdk.report.abtest.ABTestCounter;
import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.abtest.TestInfo;
import com.qihoo.adsdk.report.abtest.TestList;
import com.qihoo.adsdk.report.task.TaskExecutor;
import com.qihoo.adsdk.report.util.CommonUtils2;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AbTestUpdater {

	/**
	 * ControlUpdateTask reads this directly, so an updater must be constructed before that task
	 * runs.
	 */
	static Context appContext;
	volatile boolean running = true;
	List<TestInfo> tests = new ArrayList<TestInfo>();
	String appKey;
	/**
	 * Zero means the screen fields are not loaded yet; loadScreenInfo fills density, screenWidth
	 * and screenHeight from preferences.
	 */
	static float density;
	public static int screenHeight;
	final AbTestManager listener;
	static int screenWidth;
	private static Comparator<Object> comparator;
	AbTestUpdater(Context context, String key, AbTestManager listener) {
		appContext = context.getApplicationContext();
		this.listener = listener;
		appKey = key;
	}

	/**
	 * Builds the joined list from three sources in order: fresh entries whose value is "0", then every
	 * other value from the fresh and cached lists merged, then flagged tests not yet present. It
	 * writes both pref keys and returns the serialized cache. On any throwable it writes nothing
	 * further and returns null.
	 */
	private String saveTestsToCache(JSONObject jo) {
		try {
			String testList = jo.optString("testList", "");
			JSONArray arr = jo.optJSONArray("tests");

			// Holds the joined list this method wrote last time, or an empty string on the first
			// run.
			String previousCache = ABTestSpUtil.getString(appContext, appKey, "join_abtest_testList", "");


			TestList freshList = new TestList(testList);


			TestList cachedList = new TestList(previousCache);
			TestList.Editor e = freshList.edit();

			for (TestList.Entry i : freshList.entries) {
				if (i.value.equals("0"))
					e.entries.add(i);
			}
			TestList mergedList = TestList.merge(freshList, cachedList);
			// Entries with value "0" were already added from the fresh list, so they are skipped
			// here.
			for (TestList.Entry i : mergedList.entries) {
				if (!i.value.equals("0"))
					e.add(i.value);
			}

			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject j = arr.getJSONObject(i);
					if (j.optString("flag", "0").equals("1")) {
						String testId = j.optString("testId");
						boolean found = false;
						for (TestList.Entry ti : e.entries) {
							if (ti.value.equals(testId)) {
								found = true;
								break;
							}
						}
						if (!found) {
							e.add(testId);
						}
					}
				}
			}

			// The stored cache holds the raw testList string and tests array, not the joined list,
			// so the change check in requestTestUpdate compares only these two fields.
			JSONObject obj = new JSONObject();
			obj.put("testList", testList);
			if (arr != null) {
				obj.put("tests", arr);
			}
			String cachedTestList = e.toString();
			String newCache = obj.toString();
			ABTestSpUtil.put(appContext, appKey, "abtest_cachedTests", newCache);
			ABTestSpUtil.put(appContext, appKey, "join_abtest_testList", cachedTestList);

			return newCache;
		} catch (Throwable e) {
			ABTestFlags.logError("saveToCache", e);
		}
		return null;
	}

	/**
	 * Two nulls are equal and null never equals a string, so (null, any string) returns false and
	 * the first save after an empty cache counts as a change.
	 */
	private static boolean equalsNullable(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}

		return str1.equals(str2);
	}

	/**
	 * Synchronized because it runs on executor threads. The zero check skips the reads once
	 * density is set, but a stored density of 0 makes every call read the prefs again.
	 */
	private synchronized void loadScreenInfo() {
		if (density == 0) {
			density = ABTestSpUtil.getPrefs(appContext, appKey).getFloat("density", 0);
			screenWidth = (int) ABTestSpUtil.getLong(appContext, appKey, "screenWidth", 0);
			screenHeight = (int) ABTestSpUtil.getLong(appContext, appKey, "screenHeight", 0);
		}
	}

	private boolean shouldUpdateTests() {

		// timerInterval is in minutes, with a default of 120; ControlUpdateTask writes it from
		// ab_tui. At 120 the threshold is 7,200,000 ms, so an update 3,600,000 ms ago is skipped,
		// and a missing lastTestUpdate of 0 always passes.
		long lastUpdate = ABTestSpUtil.getLong(appContext, appKey, "lastTestUpdate", 0L);
		long timeInterval = ABTestSpUtil.getLong(appContext, appKey, "timerInterval", 2 * 60L);
		long timeSpan = System.currentTimeMillis() - lastUpdate;
		if (timeSpan < timeInterval * 60 * 1000) {
			ABTestFlags.log(null, "skip update,timeSpan:%d", timeSpan);

			return false;
		}
		return true;
	}

	/**
	 * Replaces all stored labels with the Bundle's entries; a value JSONObject.put rejects throws
	 * JSONException before anything is written.
	 */
	public final void saveCustomLabels(Bundle labels) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		for (String key : labels.keySet()) {
			jsonObject.put(key, labels.get(key));
		}

		String json = jsonObject.toString();
		ABTestSpUtil.put(appContext, appKey, "cachedCustomLabels", json);
	}

	final void requestTestUpdate(String req,final ABTestConfig config) {
		try {
			ABTestFlags.logInfo("start test update:" + req);

			Throwable exception = null;
			String content = "";
			long start = System.currentTimeMillis();

			// Network errors are caught here, so the finally block logs and stores the elapsed
			// milliseconds under lnt for failed and successful requests alike.
			try {
				HttpURLConnection urlConnection = CommonUtils2.openConnection(req, "GET", null, "UTF-8");

				if (!config.b) {
					ABTestCounter.count(appContext, appKey, "dc_updateTestHttpReq");
				}

				content = CommonUtils2.readStream(urlConnection.getInputStream(), "UTF-8");
			} catch (Throwable e) {
				exception = e;
				ABTestFlags.logError("updateTestHttp", e);
			} finally {
				ABTestFlags.log(null, "req url:%s succeed.content:%s 用时%d 毫秒", req, content,
						System.currentTimeMillis() - start);
				ABTestSpUtil.put(appContext, appKey, "lnt", System.currentTimeMillis() - start);//最近一次网络请求耗时
			}

			if (exception != null) {
				return;
			}

			if (TextUtils.isEmpty(content)) return;

			// Malformed JSON throws into the outer catch, which only logs.
			JSONObject jo = new JSONObject(content);

			if (jo.optBoolean("success")) {
				if (!config.b) {
					// lastTestUpdate is stamped only on a success reply, so after a failure the
					// next interval-respecting call tries again at once.
					ABTestSpUtil.put(appContext, appKey, "lastTestUpdate", System.currentTimeMillis());
					ABTestCounter.count(appContext, appKey, "dc_updateTestHttpResp");
				}

				// Read before saveTestsToCache overwrites this key, so it still holds the previous
				// content for the change check.
				String prevCache = ABTestSpUtil.getString(appContext, appKey, "abtest_cachedTests", null);

				JSONObject data = jo.optJSONObject("data");
				if (data == null) return;

				String newCache = saveTestsToCache(data);

				// A failed save returns null and an unchanged reply returns an equal string; both
				// skip the flag and the callback.
				if (newCache != null && !equalsNullable(prevCache, newCache)) {
					ABTestSpUtil.put(appContext, config.c, "KEY_ABTEST_UPDATE_IS_COMPLETED", false);

					// The flag, keyed by config.c rather than appKey, is cleared even when no
					// testManager is set to be called.
					if (listener.testManager != null) {
						listener.testManager.onSuccess();
						ABTestFlags.logInfo("test updated.");
					}
				}
			} else {
				if (jo.has("errorMsg")) ABTestFlags.logInfo(jo.optString("errorMsg"));
			}
		}
		catch (Throwable e) {
			ABTestFlags.logError("updateTestHttp", e);
		}
	}

	/**
	 * Returns early, in this order, for manual mode, safe mode, no network and config.b. The
	 * call is then counted before the interval check, so skipped calls are still counted.
	 */
	final void updateTestNow(final String url,final ABTestConfig config,final boolean respectInterval) {
		if (QHConfig2.isManualMode(appContext)) {
			ABTestFlags.logInfo("updateTestNow now is manualMode");

			return;
		}
		if(QHConfig2.isSafeMode(appContext)){
			ABTestFlags.logInfo("updateTestNow now is safeMode");
			return;
		}

		if (!CommonUtils2.isNetworkAvailable(appContext))
			return;

		if (config.b) return;

		ABTestCounter.count(appContext, appKey, "dc_updateTestCall");

		// Checked here to avoid queuing a task, and again inside doWork because an earlier queued
		// task may have stamped lastTestUpdate in the meantime.
		if (respectInterval) {
			if (!shouldUpdateTests()) return;
		}

		DelayedRunnable task = new DelayedRunnable(true) {

			@Override
			public void doWork() {
				try {
					if (respectInterval) {
						if (!shouldUpdateTests()) return;
					}

					String url2 = url;

					StringBuilder sb = new StringBuilder();
					// The query takes the form url?appkey=K&name=value&..., with values
					// URL-encoded, keys appended as they are, and null values skipped.
					sb.append(url2).append("?appkey=").append(URLEncoder.encode(appKey, "UTF-8")).append("&");

					loadScreenInfo();

					Map<String, Object> defaultMap0 = RequestParams.collectSystemParams(appContext, appKey);

					for (String key : defaultMap0.keySet()) {
						Object val = defaultMap0.get(key);
						if (val == null) continue;

						sb.append(key).append("=").append(URLEncoder.encode(val.toString(), "UTF-8"));
						sb.append("&");
					}

					//加入自定义分组标签
					JSONObject displayLabels = null;
					String cachedCustomLabels = ABTestSpUtil.getString(appContext, appKey, "cachedCustomLabels", null);
					if (!TextUtils.isEmpty(cachedCustomLabels)) displayLabels = new JSONObject(cachedCustomLabels);

					if (displayLabels != null) {
						sb.append("customLabels=");
						sb.append(URLEncoder.encode(displayLabels.toString(), "UTF-8"));
						sb.append("&");
					}

					Map<String, Object> defaultMap = RequestParams.collectDeviceParams(appContext,config, appKey);

					for (String key : defaultMap.keySet()) {
						Object val = defaultMap.get(key);
						if (val == null) continue;

						sb.append(key).append("=").append(URLEncoder.encode(val.toString(), "UTF-8"));
						sb.append("&");
					}
					String spec = sb.toString();
					// Drops the trailing &, which is always there because appkey is followed by
					// one; for example "u?appkey=k&a=1&" becomes "u?appkey=k&a=1".
					spec = spec.substring(0, spec.length() - 1);

					requestTestUpdate(spec,config);
				} catch (Throwable e) {
					ABTestFlags.logError("updateTestNow", e);
				}
			}
		};

		// Runs on the executor, so updateTestNow returns before the request is made.
		TaskExecutor.getExecutor(appContext).execute(task);
	}


}
