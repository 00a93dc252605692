/*
 * Relays a broadcast's "activity" string extra as a TextParams event on the default EventBus for
 * any subscribers.
 */
package com.qihoo.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.mall.common.event.TextParams;

import org.greenrobot.eventbus.EventBus;

public final class CreateShortcutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String activity = intent.getStringExtra("activity");
            // A null intent or a missing extra is ignored, so nothing is posted.
            if (activity != null)
                EventBus.getDefault().post(new TextParams(activity));
        }
    }
}
