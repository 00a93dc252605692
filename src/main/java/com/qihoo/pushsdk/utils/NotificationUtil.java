/*
 * Turns a push message model into visible actions. It posts a notification whose tap broadcasts
 * the message back through PushMessageManager. For a tap's follow-up it starts the launcher
 * screen, a named activity, an intent URI or the system browser. The activity-opening paths go
 * through start, which attaches the model as the key_message extra and adds
 * FLAG_ACTIVITY_NEW_TASK, since the context need not be an activity.
 */
package com.qihoo.pushsdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;

import java.net.URISyntaxException;

/** Shows the SDK's notification messages and carries out what a tap on one asks. */
public class NotificationUtil {

    /** Opens the app's launcher screen with the message. */
    public static void openApp(Context context, PushMessageModel model) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            start(context, intent, model);
        }
    }

    /** Opens the screen of the app named by the message's jumpTo (an intent URI or a class name). */
    public static void openAppActivity(Context context, PushMessageModel model) {
        // An empty jumpTo falls back to the launcher screen; one containing a colon, such as an
        // intent: URI, is parsed as a URI; anything else is taken as the class name of an activity
        // in this app.
        if (TextUtils.isEmpty(model.jumpTo)) {
            openApp(context, model);
        } else if (model.jumpTo.contains(":")) {
            openAppActivityWithUri(context, model);
        } else {
            start(context, new Intent().setClassName(context, model.jumpTo), model);
        }
    }

    public static void openAppActivityWithUri(Context context, PushMessageModel model) {
        try {
            Intent intent = Intent.parseUri(model.jumpTo, Intent.URI_INTENT_SCHEME);
            // Setting the package limits the parsed intent to this app's components; a parse
            // failure is only logged and nothing starts.
            intent.setPackage(context.getPackageName());
            start(context, intent, model);
        } catch (URISyntaxException e) {
            LogUtils.e("NotificationUtil", "bad intent uri " + model.jumpTo, e);
        }
    }

    public static void openSystemWeb(Context context, PushMessageModel model) {
        // Nothing opens when jumpTo is empty; otherwise any app that handles VIEW for that URI may
        // answer.
        if (!TextUtils.isEmpty(model.jumpTo)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.jumpTo));
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** A tap hands the message back to the app's receiver, which runs its laterAction. */
    public static void showNotification(Context context, PushMessageModel model) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so doing it on
            // every call is harmless.
            manager.createNotificationChannel(new NotificationChannel("qihoo_push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The message id's hash serves as both the notification id and the PendingIntent request
        // code, so a repeated message replaces its earlier notification; a null id gives 0, so all
        // such messages share one slot.
        int id = model.messageId == null ? 0 : model.messageId.hashCode();
        Intent tap = PushMessageManager.getInstance().buildIntent(context, model);
        tap.removeExtra("key_message_type");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code; newer Android targets require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pending = PendingIntent.getBroadcast(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "qihoo_push")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(model.title)
                .setContentText(model.description)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    private static void start(Context context, Intent intent, PushMessageModel model) {
        intent.putExtra("key_message", model);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
