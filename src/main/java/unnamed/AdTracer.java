package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the steps of one splash load with their times; flush logs them and starts afresh.
 */
public class AdTracer {
    private static final List<String> steps = new ArrayList<>();

    public static void trace() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        trace(caller.getClassName() + "." + caller.getMethodName());
    }

    public static synchronized void trace(String step) {
        steps.add(System.currentTimeMillis() + " " + step);
    }

    public static synchronized void flush() {
        AdLogger.log("AdTracer", steps.toString());
        steps.clear();
    }
}
