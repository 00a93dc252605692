/*
 * Adapts a client's ABTestListener so that update notifications run on the main thread and then
 * record completion. It holds the context and the listener only weakly, so a collected listener or
 * context quietly ends the notification. After calling the listener it does one of three things:
 * stops (skipCompletion), broadcasts the completed action (sendCompletion), or sets the per-key
 * completion flag in preferences. onSuccess and save both take this same path.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.adsdk.report.DelayedRunnable;
import com.qihoo.adsdk.report.abtest.ABTestListener;
import com.qihoo.adsdk.report.abtest.AbTestDataHandler;

import java.lang.ref.WeakReference;

final class ListenerNotifier
        implements ABTestListener, AbTestDataHandler
{
    private final WeakReference<Context> contextRef;
    private final Handler handler;
    private final WeakReference<ABTestListener> listenerRef;
    private final boolean sendCompletion;
    private final boolean skipCompletion;
    private final String appKey;

    ListenerNotifier(Context context, String appKey, boolean sendCompletion, boolean skipCompletion, ABTestListener listener)
    {
        this.appKey = appKey;
        this.skipCompletion = skipCompletion;
        this.sendCompletion = sendCompletion;
        this.contextRef = new WeakReference(context);
        // A null listener leaves listenerRef null, which the posted task treats like a collected
        // listener.
        this.listenerRef = (listener != null ? new WeakReference(listener) : null);
        // Bound to the main looper, so onTestUpdated may be called from any thread and the
        // listener still runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onTestUpdated()
    {
        Handler handler = this.handler;
        Runnable runnable = new DelayedRunnable(false) {
            @Override
            public void doWork() {
                ABTestListener listener = (listenerRef != null ? listenerRef.get() : null);
                if (listener == null) {
                    return;
                }
                listener.onTestUpdated();
                if (skipCompletion) {
                    return;
                }
                if (contextRef.get() == null) {
                    return;
                }
                // With sendCompletion true, as AbTestClientImpl sets it, the flag is left to
                // ABTestUpdateReceiver when it handles the broadcast.
                if (sendCompletion) {
                    ABTestRegistry.sendUpdateCompleted(contextRef.get(), appKey);
                    return;
                }
                if (!ABTestSpUtil.getBoolean(contextRef.get(), appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", false)) {
                    ABTestSpUtil.put(contextRef.get(), appKey, "KEY_ABTEST_UPDATE_IS_COMPLETED", Boolean.valueOf(true));
                }
            }
        };
        handler.post(runnable);
    }

    /** The tests changed: the listener hears of it. */
    @Override
    public final void onSuccess() {
        onTestUpdated();
    }

    /** A change whose delivery was never marked is delivered again. */
    @Override
    public final void save() {
        onTestUpdated();
    }
}
