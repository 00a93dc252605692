/*
 * Tracks watched objects and measures how long each has been running. Callers register an object,
 * mark it started, then reset or unregister it; the monitor keeps one WatchTarget per object in a
 * map guarded by lock and tells every listener of each change. A ticker, driven either by the
 * system time-tick broadcast or by a 5-second schedule, updates the duration and stack of each
 * started target. It then hands every target to each listener whose accepts returns true.
 */
package com.qihoo.adsdk.report.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.qihoo.adsdk.report.util.CommonUtils2;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WatcherMonitor {

    private final Map<Object, WatchTarget> targets = new WeakHashMap();
    private final Object lock = new Object();

    Ticker ticker;
    /**
     * CopyOnWriteArrayList allows listeners to be iterated outside the lock while another thread
     * adds one.
     */
    final List<WatchListener> listeners = new CopyOnWriteArrayList();

    /**
     * Runs IntentTicker's tick work so the broadcast receiver returns quickly; ScheduledTicker
     * uses its own executor instead.
     */
    final ExecutorService executor = CommonUtils2.createExecutor();


    public final void register(Object o) {
        // The stack is captured on the registering thread, so callerStack shows where the task was
        // scheduled. Registering the same object again replaces its entry and sets a new enqueue
        // time.
        final WatchTarget tw = new WatchTarget(Thread.currentThread().getStackTrace(), o);
        synchronized (lock) {
            targets.put(o, tw);
        }
        // Listeners are notified after the lock is released, so their callbacks don't hold up
        // other threads' lookups.
        for (WatchListener p : listeners) {
            p.onTargetRegistered(tw);
        }
    }

    /**
     * Objects that were never registered, or were already unregistered, are ignored.
     */
    public final void markStarted(Object o) {
        final WatchTarget tw;
        synchronized (lock) {
            tw = targets.get(o);
        }
        if (tw != null) {
            tw.markStarted();
            for (WatchListener p : listeners) {
                p.onTargetStarted(tw);
            }
        }
    }

    public final void reset(Object o) {
        final WatchTarget tw;
        synchronized (lock) {
            tw = targets.get(o);
        }
        if (tw != null) {
            tw.reset();
            for (WatchListener p : listeners) {
                p.onTargetReset(tw);
            }
        }
    }

    public final void unregister(Object o) {
        final WatchTarget tw;
        synchronized (lock) {
            tw = targets.get(o);
        }
        if (tw != null) {
            // Timing is cleared before removal, so onTargetStopping sees the target with startTime
            // -1.
            tw.clearTiming();
            synchronized (lock) {
                targets.remove(o);
            }

            for (WatchListener p : listeners) {
                p.onTargetStopping(tw);
            }
        }
    }


    final class IntentTicker implements Ticker {

        private final Context context;

        IntentTicker(Context context) {
            this.context = context;
        }

        @Override
        public final void start() {
            final IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");

            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public final void onReceive(final Context context, final Intent intent) {
                    executor.submit(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                CommonUtils2.log("TargetWatchersMonitor", "tickWatchers");
                                synchronized (lock) {
                                    // Listeners run while lock is held, so markStarted, reset and
                                    // unregister on other threads wait until the whole pass
                                    // finishes, and process should return quickly. Targets that
                                    // were never started keep their last duration and are still
                                    // offered to every listener.
                                    for (WatchTarget tw : targets.values()) {
                                        if (tw.startTime >= 0) {
                                            // Example: a target started at 10 000 ms and ticked at
                                            // 42 000 ms gets 32 000 ms. The running thread's
                                            // current stack is sampled at the same moment.
                                            tw.tickDuration = SystemClock.elapsedRealtime() - tw.startTime;
                                            tw.tickStack = tw.thread.getStackTrace();
                                        }
                                        for (WatchListener p : listeners) {
                                            if (p.accepts(tw)) p.process(tw);
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                CommonUtils2.logException("TargetWatchersMonitor", "onReceive", t);
                            }
                        }
                    });
                }
            }, filter);
        }
    }


    final class ScheduledTicker implements Ticker {

        private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        private final int periodSeconds;
        private volatile ScheduledFuture future;

        ScheduledTicker() {
            periodSeconds = 5;
        }

        @Override
        public final void start() {
            // A second start call is ignored once the schedule exists.
            if (future != null) return;
            final Runnable task = new Runnable() {
                @Override
                public final void run() {
                    // Everything is caught because an exception escaping a fixed-rate task would
                    // cancel all of its later runs.
                    try {
                        CommonUtils2.log("TargetWatchersMonitor", "tickWatchers");
                        synchronized (lock) {
                            for (WatchTarget tw : targets.values()) {
                                if (tw.startTime >= 0) {
                                    tw.tickDuration = SystemClock.elapsedRealtime() - tw.startTime;
                                    tw.tickStack = tw.thread.getStackTrace();
                                }
                                for (WatchListener p : listeners) {
                                    if (p.accepts(tw)) p.process(tw);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        CommonUtils2.logException("TargetWatchersMonitor", "run", t);
                    }

                }
            };
            future = executor.scheduleAtFixedRate(task, 0, periodSeconds, TimeUnit.SECONDS);
        }
    }


    /**
     * Callbacks follow a target's life: registered, started, reset, stopping. accepts and process
     * are called from ticks, and process only when accepts returned true.
     */
    public interface WatchListener {

        void onTargetRegistered(WatchTarget watch);

        void onTargetStarted(WatchTarget wa);

        void onTargetReset(WatchTarget wa);

        void onTargetStopping(WatchTarget wa);

        boolean accepts(WatchTarget wa);

        void process(WatchTarget wa);

    }


    public interface Ticker {

        void start();
    }

}
