/*
 * Wraps a Runnable so the monitor registers the inner task and marks it started before it runs,
 * and unregisters it afterward even if run throws.
 */
package unnamed;

public final class ReportingRunnable implements Runnable {

    private final Runnable task;
    private final com.qihoo.adsdk.report.watch.WatcherMonitor monitor;

    public ReportingRunnable(Runnable task, com.qihoo.adsdk.report.watch.WatcherMonitor monitor) {
        this.task = task;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.register(task);
        monitor.markStarted(task);

        try {
            task.run();
        } finally {
            monitor.unregister(task);
        }

    }
}
