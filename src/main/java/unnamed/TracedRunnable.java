/*
 * Marks the inner task started on the monitor, runs it, and calls reset in finally; unlike
 * ReportingRunnable, it never registers or unregisters.
 */
package unnamed;

public final class TracedRunnable implements Runnable {

    private final Runnable task;
    private final com.qihoo.adsdk.report.watch.WatcherMonitor monitor;

    public TracedRunnable(Runnable task, com.qihoo.adsdk.report.watch.WatcherMonitor monitor) {
        this.task = task;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.markStarted(task);

        try {
            task.run();
        } finally {
            monitor.reset(task);
        }
    }
}
