package com.qihoo.pushsdk.callback;

import com.qihoo.pushsdk.message.PushPacket;

/** What the push client tells the service that runs it. */
public interface PushCallback {
    void onBindSuccess();

    /** Hands a packet's messages to the app; true once they are taken. */
    boolean handleMessageBatch(PushPacket messagePack);

    void onConnectCanceled();

    void onKeepAliveRequest();

    void onStopRequest();
}
