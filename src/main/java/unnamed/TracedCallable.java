/*
 * Wraps a Callable so the monitor registers the delegate and marks it started, then returns its
 * result; unregister runs in finally, so it happens before any exception propagates.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class TracedCallable implements Callable {

    private final Callable delegate;
    private final com.qihoo.adsdk.report.watch.WatcherMonitor monitor;

    public TracedCallable(Callable delegate, com.qihoo.adsdk.report.watch.WatcherMonitor monitor) {
        this.delegate = delegate;
        this.monitor = monitor;
    }

    @Override
    public Object call() throws Exception {
        monitor.register(delegate);
        monitor.markStarted(delegate);

        try {
            return delegate.call();
        } finally {
            monitor.unregister(delegate);
        }

    }
}
