package com.qihoo.adsdk.report.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named lock of this process: the sender and the upload timer take "report" so that one
 * package is read and sent at a time.
 */
public final class ReportLock {
    private static final Map<String, ReentrantLock> locks = new HashMap<String, ReentrantLock>();

    private final ReentrantLock lock;

    private ReportLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public static synchronized ReportLock obtain(Context context, String name) {
        ReentrantLock lock = locks.get(name);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(name, lock);
        }
        return new ReportLock(lock);
    }

    /** Does not wait. */
    public boolean tryLock() {
        return lock.tryLock();
    }

    /** Only releases a hold of this thread. */
    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public void close() {
        unlock();
    }
}
