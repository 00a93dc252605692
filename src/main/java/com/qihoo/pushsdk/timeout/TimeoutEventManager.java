package com.qihoo.pushsdk.timeout;

import com.qihoo.pushsdk.message.PushPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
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
    /** Replies that came before their event was added: the reader can be quicker than the sender. */
    private final Set<String> early = new HashSet<>();

    public synchronized void addEvent(final TimeoutEvent event) {
        removeEvent(event.id);
        if (early.remove(event.id)) {
            return;
        }
        // The task waits for this lock, so it sees its own future; a newer event of the id is not its to end.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = timer.schedule(() -> {
            synchronized (TimeoutEventManager.this) {
                if (!events.remove(event.id, self[0])) {
                    return;
                }
            }
            event.listener.onTimeout(event.id, true);
        }, event.timeout, TimeUnit.MILLISECONDS);
        events.put(event.id, self[0]);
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
        early.clear();
    }

    /** A reply arrived: its awaited event is done. */
    public synchronized void handleResponse(PushPacket packet) {
        String id = String.valueOf(packet.getMessageType());
        if (events.containsKey(id)) {
            removeEvent(id);
        } else {
            early.add(id);
        }
    }

    /** A packet goes out: an earlier reply of its type no longer answers it. */
    protected synchronized void sending(PushPacket packet) {
        early.remove(String.valueOf(packet.getMessageType()));
    }
}
