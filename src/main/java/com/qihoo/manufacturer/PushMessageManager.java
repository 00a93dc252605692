package com.qihoo.manufacturer;

import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.cx.PushService;

/** Carries push events to the app's QPushReceiver and the app's commands to the push service. */
public class PushMessageManager {
    /** The action the app's QPushReceiver listens for (see the manifest). */
    public static final String ACTION_MESSAGE = "com.qihoo.pushsdk.action.MESSAGE";
    private static final PushMessageManager instance = new PushMessageManager();

    public static PushMessageManager getInstance() {
        return instance;
    }

    public Intent buildIntent(Context context, PushMessageModel model) {
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key_message_type", model.messageType);
        intent.putExtra("key_message", model);
        return intent;
    }

    public void sendMessage(Context context, PushMessageModel model) {
        context.sendBroadcast(buildIntent(context, model));
    }

    /** set_alias, unset_alias or manufacturer_token, run by the push client. */
    public void sendCommand(Context context, String command, String content) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction("action_command");
        intent.putExtra("action_command", command);
        intent.putExtra("action_command_content", content);
        context.startService(intent);
    }
}
