/*
 * Stand-in for the Weibo share SDK's handler: hands a message to the Weibo app and reads the
 * result it sends back (extra "errCode": 0 shared, 1 cancelled, anything else failed).
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * registerApp must come before shareMessage, or it sends nothing; doResultIntent reads null data
 * as a cancel and a missing errCode as a failure.
 */
public class WbShareHandler {
    public static final int REQUEST_SHARE = 765;
    public static final String EXTRA_ERR_CODE = "errCode";

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WbSdk.WEIBO_PACKAGE);
        intent.putExtras(message.toBundle(new Bundle()));
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        int code = data == null ? 1 : data.getIntExtra(EXTRA_ERR_CODE, 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
