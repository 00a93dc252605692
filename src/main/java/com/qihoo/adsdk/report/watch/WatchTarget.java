/*
 * Timing record for one watched object. The creation time and caller stack are fixed, while the
 * start time, running thread, measured duration and latest stack are set by WatcherMonitor and its
 * tickers. A startTime of -1 means the target is not running.
 */
package com.qihoo.adsdk.report.watch;

import android.os.SystemClock;

public final class WatchTarget {

    private final Object target;
    final long enqueueTime;
    long startTime;
    long tickDuration;
    Thread thread;

    final StackTraceElement[] callerStack;
    StackTraceElement[] tickStack;

    WatchTarget(StackTraceElement[] callerStack, Object target) {
        this.startTime = -1;
        this.callerStack = callerStack;
        this.target = target;
        this.enqueueTime = SystemClock.elapsedRealtime();
    }

    final void markStarted() {
        startTime = SystemClock.elapsedRealtime();
        thread = Thread.currentThread();
    }

    final void reset() {
        startTime = -1;
        tickDuration = 0;
        tickStack = null;
        thread = null;
    }

    final void clearTiming() {
        startTime = -1;
        tickDuration = 0;
        tickStack = null;
        thread = null;
    }

    /**
     * Builds a new key on each call from the object's class and its hashCode widened to long.
     * TargetKey does not override equals, so listeners compare the id field.
     */
    public final TargetKey getKey() {
        return new TargetKey(target.getClass(), target.hashCode());
    }

    public static final class TargetKey {

        public final Class type;
        public final long id;

        private TargetKey(Class type, long id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public final String toString() {
            return "c:" + type + ",id:" + this.id;
        }

    }

}
