/*
 * Listener that turns a test update into a TEST_UPDATED broadcast carrying the app key. The
 * broadcast is restricted to this app's package, so only the app's own receivers, such as
 * ABTestUpdateReceiver, get it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.abtest.ABTestListener;

public final class UpdateNotifier implements ABTestListener {
    private final Context appContext;
    private final String appKey;

    public UpdateNotifier(Context context, String appKey) {
        // Keeps the application context, so the notifier does not hold on to a shorter-lived
        // context it was given.
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
    }

    @Override
    public final void onTestUpdated() {
        String action = ABTestRegistry.buildAction(this.appContext, ".TEST_UPDATED");
        Intent intent = new Intent(action);
        intent.putExtra("appKey", this.appKey);
        intent.setPackage(this.appContext.getPackageName());

        String perm = this.appContext.getPackageName() + ".QDAS_MESSAGE";
        ABTestFlags.logDebug("sending intent:" + intent.toString() + ",perm:" + perm);
         this.appContext.sendBroadcast(intent);
    }
}
