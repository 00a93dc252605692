/*
 * A process-wide singleton that runs tasks on one cached thread pool, which reuses idle threads
 * and adds new ones without limit when all are busy.
 */
package com.qihoo.pushsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for the push SDK's background work. */
public class ThreadExecutorUtils {
    private static final ThreadExecutorUtils instance = new ThreadExecutorUtils();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadExecutorUtils getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
