/*
 * Supports a code-entry screen: getSmsContent registers a DxInboxContentObserver on a content Uri
 * so its listener can fill in a code, and the timer methods count down on a button. One static
 * CountDownTimer is shared by all callers, so starting a countdown cancels any running one, and
 * clearCountDownTimer restores the button at once. Observers returned by getSmsContent are
 * released through unRegisterSmsContent.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.qihoo360.accounts.base.utils.CommonUtils;

public class SmsObserverUtil {

    public static final String TAG = SmsObserverUtil.class.getSimpleName();

    /**
     * Kept encoded and decoded with CommonUtils.decodeKey just before it is parsed into a Uri.
     */
    public static final String SMS_URI = "dmRKe0FbcmpjLEZYSEEyeGNvbnRlbnQ6Ly9zbXMvdEU0Xm9LczlBWTNWeXEjaQ==";

    /**
     * Countdown length in milliseconds: 120000 ms is two minutes.
     */
    private static final int STSRT_TIME_120000 = 120000;


    private static CountDownTimer codeTimer;

    public static DxInboxContentObserver getSmsContent(Context context, final DxInboxContentObserver.OnFillSmsCodeListener listener) {
        try {
            DxInboxContentObserver dxInboxContentObserver = new DxInboxContentObserver(context, listener);
            // true also delivers changes for Uris below this one; any exception here is logged and
            // null returned, so callers must handle a null observer.
            context.getContentResolver().registerContentObserver(Uri.parse(CommonUtils.decodeKey(SMS_URI)), true, dxInboxContentObserver);
            return dxInboxContentObserver;
        } catch (Exception e) {
            Log.d(TAG, "get ContentResolver failed");
        }
        return null;
    }

    public static void startCodeTimer(TextView smsCodeBtn, String fillSmsCodeFormat, String fillSmsCodeBtnText) {
        startTimer(smsCodeBtn, STSRT_TIME_120000, fillSmsCodeFormat, fillSmsCodeBtnText);
    }

    /**
     * 开启倒计时
     *
     * @param endTime 获取短信的开始时间
     */
    public static void startCodeTimer(TextView smsCodeBtn, long endTime, String fillSmsCodeFormat, String fillSmsCodeBtnText) {
        // endTime is when the countdown began: started 30000 ms ago gives 90000 ms left, while
        // more than 120000 ms ago starts nothing and leaves the button untouched.
        long mHasPastTime = System.currentTimeMillis() - endTime;
        if (mHasPastTime > STSRT_TIME_120000) {
            return;
        }
        long mFillSmsCodeTime = STSRT_TIME_120000 - mHasPastTime;
        startTimer(smsCodeBtn, mFillSmsCodeTime, fillSmsCodeFormat, fillSmsCodeBtnText);
    }


    /**
     * 发送(注册)短信倒计时
     */
    public static void startTimer(final TextView smsCodeBtn, long millisInFuture, final String fillSmsCodeFormat, final String fillSmsCodeBtnText) {
        // The button stays disabled for the whole countdown; only onFinish enables it again.
        smsCodeBtn.setClickable(false);
        smsCodeBtn.setEnabled(false);
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        codeTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down, are passed as a String into fillSmsCodeFormat,
                // so its placeholder must accept a String, such as %s.
                long msg = millisUntilFinished / 1000;
                smsCodeBtn.setText(String.format(fillSmsCodeFormat, String.valueOf(msg)));
            }

            @Override
            public void onFinish() {
                smsCodeBtn.setClickable(true);
                smsCodeBtn.setEnabled(true);
                smsCodeBtn.setText(fillSmsCodeBtnText);
            }
        }.start();
    }

    public static void clearCountDownTimer() {
        if (SmsObserverUtil.codeTimer != null) {
            SmsObserverUtil.codeTimer.cancel();
            // cancel does not fire onFinish, so it is called directly to enable the button and
            // restore its text.
            SmsObserverUtil.codeTimer.onFinish();
            SmsObserverUtil.codeTimer = null;
        }
    }

    public static void unRegisterSmsContent(Context activity, DxInboxContentObserver contentObserver) {
        if (contentObserver != null) {
            // A null observer is ignored, matching the null that getSmsContent returns on failure.
            activity.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }
}
