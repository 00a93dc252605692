package com.qihoo.pushsdk.cx;

import android.content.Intent;

/** A push event waiting for QPushInnerService: the receiver it is for and its intent. */
class PendingEvent {
    private final QPushReceiver receiver;
    private final Intent intent;

    PendingEvent(QPushReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    QPushReceiver getReceiver() {
        return receiver;
    }

    Intent getIntent() {
        return intent;
    }
}
