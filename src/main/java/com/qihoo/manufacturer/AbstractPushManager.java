/*
 * Declares what each vendor push channel implements: registering and unregistering, reading its
 * token, switching push on or off, setting quiet hours and asking for notification permission.
 */
package com.qihoo.manufacturer;

import android.content.Context;

/** A vendor's push channel, as PushManufactureManager drives it. */
public interface AbstractPushManager {
    void register(Context context);

    void unregister(Context context);

    String getToken(Context context);

    void turnOnPush(Context context);

    void turnOffPush(Context context);

    void setSilentTime(Context context, int startHour, int endHour);

    void requestNotificationPermission();
}
