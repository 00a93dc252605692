package com.qihoo.pushsdk.timeout;

import com.qihoo.pushsdk.message.PushPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Keeps the awaited replies; one that does not come in time tells its listener. */
public class TimeoutEventManager {
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "push-timeout");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, ScheduledFuture<?>> events = new HashMap<>();

    public synchronized void addEvent(final TimeoutEvent event) {
        removeEvent(event.id);
        events.put(event.id, timer.schedule(() -> {
            synchronized (TimeoutEventManager.this) {
                events.remove(event.id);
            }
            event.listener.onTimeout(event.id, true);
        }, event.timeout, TimeUnit.MILLISECONDS));
    }

    public synchronized void removeEvent(String id) {
        ScheduledFuture<?> future = events.remove(id);
        if (future != null) {
            future.cancel(false);
        }
    }

    public synchronized void clearEvents() {
        for (ScheduledFuture<?> future : events.values()) {
            future.cancel(false);
        }
        events.clear();
    }

    /** A reply arrived: its awaited event is done. */
    public void handleResponse(PushPacket packet) {
        removeEvent(String.valueOf(packet.getMessageType()));
    }
}
