/*
 * One-shot value holder. get blocks until set publishes a value, and once a non-null value is
 * present, get returns it without locking. set ignores every call after a non-null value is
 * stored.
 */
package com.qihoo.adsdk.report.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class LazyValue<T> {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition ready = lock.newCondition();
    public volatile T value;

    public final T get() throws InterruptedException {
        if (value != null) return value;
        lock.lock();
        if (value != null) return value;
        try {
            ready.await();
            return value;
        } finally {
            lock.unlock();
        }
    }

    public final void set(T obtained) {
        if (value != null) return;
        lock.lock();
        try {
            value = obtained;
            ready.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
