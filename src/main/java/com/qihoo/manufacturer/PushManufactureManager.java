/*
 * Lazily holds one vendor push manager and forwards register, token, on/off, permission and
 * silent-time calls to it. getPushManufacturer must run first with a non-null Context. Until it
 * picks a manager, and whenever the factory finds none, every forwarding method does nothing and
 * getToken returns null.
 */
package com.qihoo.manufacturer;

import android.content.Context;

public class PushManufactureManager {
    private static PushManufactureManager pushManufactureManager;
    private AbstractPushManager mPushManager;

    /**
     * Creates the shared instance lazily, re-checking under the class lock before building it.
     */
    public static PushManufactureManager getInstance() {
        if (pushManufactureManager == null) {
            synchronized (PushManufactureManager.class) {
                if (pushManufactureManager == null) {
                    pushManufactureManager = new PushManufactureManager();
                }
            }
        }
        return pushManufactureManager;
    }

    public PushManufactureManager() {
    }

    /**
     * Queries the factory only while no manager is cached. A null result leaves the field empty,
     * so a later call runs detection again.
     */
    public void getPushManufacturer(Context context) {
        if (context == null) {
            return;
        }
        if (mPushManager == null) {
            synchronized (PushManufactureManager.class) {
                if (mPushManager == null) {
                    mPushManager = PushMangerFactory.getManufacturerPushManager(context);
                }
            }
        }
    }

    public void register(Context context) {
        if (mPushManager != null) {
            mPushManager.register(context);
        }
    }

    /**
     * Null when no manager has been picked yet.
     */
    public String getToken(Context context) {
        return mPushManager != null ? mPushManager.getToken(context) : null;
    }

    public void unregister(Context context) {
        if (mPushManager != null) {
            mPushManager.unregister(context);
        }
    }

    public void turnOnPush(Context context) {
        if (mPushManager != null) {
            mPushManager.turnOnPush(context);
        }
    }

    public void turnOffPush(Context context) {
        if (mPushManager != null) {
            mPushManager.turnOffPush(context);
        }
    }

    public void requestNotificationPermission() {
        if (mPushManager != null) {
            mPushManager.requestNotificationPermission();
        }
    }

    public void setSilentTime(Context context, int startHour, int endHour) {
        if (mPushManager != null) {
            mPushManager.setSilentTime(context, startHour, endHour);
        }
    }
}
