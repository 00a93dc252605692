package com.qihoo.pushsdk.timeout;

import com.qihoo.pushsdk.message.PushPacket;

/** A reply awaited: a packet's answer (the server answers with the same type) or the connect. */
public class TimeoutEvent {
    public static final int CONNECT_EVENT_ID = -1;

    public interface Listener {
        void onTimeout(String eventId, boolean isReSend);
    }

    final String id;
    final long timeout;
    final Listener listener;

    public TimeoutEvent(PushPacket packet, long timeout, Listener listener) {
        this(String.valueOf(packet.getMessageType()), timeout, listener);
    }

    public TimeoutEvent(String id, long timeout, Listener listener) {
        this.id = id;
        this.timeout = timeout;
        this.listener = listener;
    }
}
