package unnamed;

/**
 * Calls monitor a and b before the task and d afterwards. d runs even if the task throws.
 */
public final class ReportingRunnable implements Runnable {

    private final Runnable task;
    private final com.qihoo.adsdk.report.f.c monitor;

    public ReportingRunnable(Runnable task, com.qihoo.adsdk.report.f.c monitor) {
        this.task = task;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.a(task);
        monitor.b(task);

        try {
            task.run();
        } finally {
            monitor.d(task);
        }

    }
}
