/*
 * Turns an app-specific A/B test callback URL into a handler, and returns a shared no-op
 * UrlHandler for strings that don't match. When the modes and the config allow it, the handler
 * clears the cached tests for that app key. It then asks the config manager, on a background
 * executor, to fetch tests from the decoded callback URL.
 */
package unnamed;

import android.content.Context;

import com.qihoo.adsdk.report.DelayedRunnable;
import com.qihoo.adsdk.report.QHConfig2;
import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.task.TaskExecutor;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CallbackUrlHandler extends UrlHandler {
    final String appKey;
    final String callbackUrl;

    /**
     * Group 1 is the app key, made of word characters after the scheme prefix. Group 2 is
     * everything after callback=, still URL-encoded. With key ab12 and callback=http%3A%2F%2Fh,
     * for example, the groups are ab12 and http%3A%2F%2Fh.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("^qihoo\\.([\\w\\d]+)://abtest\\?callback=(.+)$");
    private static final UrlHandler EMPTY_HANDLER = new UrlHandler();

    private CallbackUrlHandler(String callbackUrl, String appKey) {
        this.callbackUrl = callbackUrl;
        this.appKey = appKey;
    }

    /**
     * Null or non-matching input returns EMPTY_HANDLER, so callers can call handle on the result
     * without checking it.
     */
    static UrlHandler parse(String strUrl) {
        if (strUrl == null) {
            return EMPTY_HANDLER;
        }

        Matcher matcher = URL_PATTERN.matcher(strUrl);
        if (matcher.matches()) {
            final String appKey = matcher.group(1);
            final String callbackUrl = matcher.group(2);
            return new CallbackUrlHandler(callbackUrl, appKey);
        } else {
            return EMPTY_HANDLER;
        }
    }

    @Override
    final void handle(final Context context, final AbTestManager abTestManager) {
        // Manual mode, safe mode or a disabled urlCallbackEnabled each stop the handler before any
        // cache is cleared or request queued.
        if (QHConfig2.isManualMode(context)) {
            ABTestFlags.logDebug("handle now is manualMode");
            return;
        }

        if (QHConfig2.isSafeMode(context)) {
            ABTestFlags.logDebug("handle now is safeMode");
            return;
        }

        if (!abTestManager.abTestConfig.urlCallbackEnabled) {
            return;
        }

        // 先清掉之前的缓存
        ABTestSpUtil.put(context, appKey, "abtest_cachedTests", null);

        // The request runs on the report executor, so the caller's thread is not blocked; decoding
        // and request errors are only logged.
        DelayedRunnable task = new DelayedRunnable(false) {
            @Override
            public final void doWork() {
                try {
                    // Decoding uses UTF-8, so %2F becomes / and + becomes a space before the URL
                    // is requested.
                    abTestManager.configManager.requestTestUpdate(URLDecoder.decode(callbackUrl, "UTF-8"), abTestManager.abTestConfig);
                } catch (Throwable ex) {
                    ABTestFlags.logMessage("unable update ");
                }

            }
        };

        TaskExecutor.getExecutor(context).execute(task);
    }
}
