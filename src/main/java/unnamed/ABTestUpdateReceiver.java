/*
 * Receives the package-scoped test broadcasts and routes each one, by its appKey extra, to the
 * listener registered in ABTestRegistry. The update action calls the listener's onTestUpdated. The
 * completed action sets the per-key completion flag in preferences instead.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.abtest.ABTestListener;

final class ABTestUpdateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            ABTestFlags.logDebug("received intent:" + intent.toString());
            ABTestRegistry registry = ABTestRegistry.instance;
            String appKey = intent.getStringExtra("appKey");
            // An intent with no appKey extra, or with no listener registered for its key, is
            // ignored.
            ABTestListener listener = (appKey == null) ? null : registry.listeners.get(appKey);
            if (listener != null) {
                if (intent.getAction() == null) {
                    return;
                }
                ABTestFlags.logDebug("onReceive: action: " + intent.getAction());
                if (intent.getAction().equals(ABTestRegistry.buildAction(context, ".TEST_UPDATED"))) {
                    listener.onTestUpdated();
                    return;
                } else if (intent.getAction().equals(ABTestRegistry.buildAction(context, ".TEST_UPDATED_COMPLETED"))) {
                    // The flag is written only once; later completed broadcasts find it already
                    // true and skip the write.
                    if (!ABTestSpUtil.getBoolean(context, appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", false)) {
                        ABTestSpUtil.put(context, appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", Boolean.TRUE);
                    }
                    return;
                }
            }
        } catch (Throwable ex) {
            ABTestFlags.logError("error ABTestListenerBroadcastReceiver onReceive", ex);
        }
    }
}
