/*
 * Turns a push message into a system notification. showNotification drops a null context or empty
 * content, picks a notification id, and wraps the redirect intent for the URL in a PendingIntent
 * keyed by that id. It then gets the Notification from buildNotification and posts it under the
 * same id. buildNotification makes sure the "push" channel exists on Android O and later before
 * building, so the channel id it uses is registered on those versions.
 */
package com.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.pushsdk.utils.DateUtils
import java.util.Random

object PushNotifier {
    private fun buildNotification(
        context: Context, title: String, content: String,
        contentIntent: PendingIntent
    ): Notification {
        DateUtils.isDaytime()
        val channelId = "push"
        // Runs on every build; creating a channel whose id already exists performs no operation,
        // so repeats are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(channelId, "Push", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notyBuilder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(content)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setContentIntent(contentIntent)
            .setDefaults(Notification.DEFAULT_LIGHTS)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())
            .setTicker(content)
        // 设置图标
        val smallIconRes: Int
        // Lollipop and later get the accent tint with the transparent icon; older versions use the
        // launcher icon as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notyBuilder.setColor(Color.parseColor("#009C5F"))
            smallIconRes = R.drawable.push_icon_transparent
        } else {
            smallIconRes = R.mipmap.ic_launcher
        }
        notyBuilder.setSmallIcon(smallIconRes)
        val notification = notyBuilder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        return notification
    }

    fun showNotification(
        context: Context?,
        msgId: String,
        title: String,
        content: String,
        url: String
    ) {
        if (context == null || TextUtils.isEmpty(content)) return
        // A numeric msgId becomes the notification id, so "1024" gives 1024 and a resend of the
        // same message replaces its notification; a non-numeric or empty msgId gets a random id.
        val notifyId = msgId.toIntOrNull() ?: Random().nextInt()
        // The request code equals the notification id, so messages with different ids keep
        // separate intents, and FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
        val contentIntent = PendingIntent.getActivity(
            context,
            notifyId,
            ARouter.getInstance().navigation(IRedirect::class.java).buildIntent(context, url),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = buildNotification(context, title, content, contentIntent)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notifyId, notification)
    }
}
