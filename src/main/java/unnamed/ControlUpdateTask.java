/*
 * Background task that fetches control settings and stores the intervals AbTestUpdater uses. It
 * builds a GET URL from the app key, encoded version name, package, SDK level, day count, stored
 * control version and whether the default HTTP provider is in use. On HTTP 200 it stamps
 * lastControlUpdate, saves d.cv, and from d.c.g writes controlInterval, timerInterval and
 * retryTimes. It reads AbTestUpdater.appContext, so an AbTestUpdater must have been constructed
 * first.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.adsdk.report.DelayedRunnable;
import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.util.AppInfo;
import com.qihoo.adsdk.report.util.CommonUtils2;
import com.qihoo.adsdk.report.util.DefaultHttpProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

final class ControlUpdateTask extends DelayedRunnable {
	final AbTestUpdater updater;
	final Context context;
	ControlUpdateTask(AbTestUpdater updater, Context context) {
		super(true);
		this.updater=updater;
		this.context=context;
	}

	@Override
	public final void doWork() {

		String controlServer;
		HttpURLConnection urlConnection = null;
		try {

			String versionName = CommonUtils2.getAppVersion(context);

			int sdkVersion = Build.VERSION.SDK_INT;

			// Counts whole days since the epoch in UTC; for example 172,800,000 ms gives 2.
			long day = System.currentTimeMillis() / (3600 * 24 * 1000);

			int r=QHConfig2.getHttpProvider() instanceof DefaultHttpProvider ? 1 : 0;

			controlServer = String.format(Locale.getDefault(), AppInfo.serverUrl + "/su/index.php?k=%s&av=%s&slv=%s&sv=%s&be=%s&cv=%s&p=%s&os=%d&d=%d&dnp=%d",
					updater.appKey, URLEncoder.encode(String.valueOf(versionName), "UTF-8"), "0.0", "0.0",
					QHConfig2.isDebugMode(context) ? "_beta" : "",
					ABTestSpUtil.getString(AbTestUpdater.appContext, updater.appKey, "ab_control_version", "0"),
					context.getPackageName(),
					sdkVersion,day,
					r);
			ABTestFlags.logInfo("url: "+controlServer);

			urlConnection = CommonUtils2.openConnection(controlServer, "GET", null,"UTF-8");


			int responseCode = urlConnection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				ABTestFlags.logInfo("responseCode: " + responseCode);

				return;
			}


			// Stamped before the body is read, so an empty or unusable body still counts as an
			// update.
			ABTestSpUtil.put(AbTestUpdater.appContext, updater.appKey, "lastControlUpdate", System.currentTimeMillis());

			InputStream is = urlConnection.getInputStream();
			if (is == null) return;

			String content = CommonUtils2.readStream(is, "UTF-8");
			// Empty, "e" or "{}" bodies leave every stored setting unchanged.
			if (TextUtils.isEmpty(content)) // 内容为空
				return;
			else if (content.equalsIgnoreCase("e")) // 内容为"e"
				return;
			else if (content.equalsIgnoreCase("{}")) // 内容为"{}"，没有控制信息
				return;
			else {
				JSONObject jo = new JSONObject(content);
				if (!jo.has("d"))
					return;
				JSONObject data = jo.optJSONObject("d");
				// cv is saved even when the c object is absent.
				if (data!= null && data.has("cv")) {
					ABTestSpUtil.put(AbTestUpdater.appContext, updater.appKey,
							"ab_control_version", data.optString("cv", "0"));
				}
				if (data == null || !data.has("c"))
					return;
				JSONObject control = data.optJSONObject("c");
				if (control == null || !control.has("g"))
					return;
				JSONObject ab = control.optJSONObject("g");
				// The defaults are 120 for ab_tui, 3 for ab_tmr and 24 for t; shouldUpdateTests
				// reads timerInterval as minutes. All three keys are written whenever g exists.
				long tui=ab.optInt("ab_tui", 120);
				long tmr=ab.optInt("ab_tmr", 3);

				long controlInterval = ab.optInt("t", 24);


				ABTestSpUtil.put(AbTestUpdater.appContext, updater.appKey, "controlInterval", controlInterval);
				ABTestSpUtil.put(AbTestUpdater.appContext, updater.appKey, "timerInterval", tui);
				ABTestSpUtil.put(AbTestUpdater.appContext, updater.appKey, "retryTimes", tmr);

				return;

			}
		} catch (Throwable e) {
			ABTestFlags.logError("updateControl", e);
		}finally {
			// Runs on every path, including the non-200 return; errors from reopening the stream
			// are ignored before disconnecting.
			if (urlConnection!= null) {
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
					if (is != null)
						is.close();
				} catch (Throwable e) {
					//Ignore
				}
				urlConnection.disconnect();
			}
		}

	}
}
