package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;

/** The SMS code field of the phone pages: a sent code hides the captcha and starts the resend countdown. */
public class MobileSmsCodeInputView extends SmsCodeInputView {
    public MobileSmsCodeInputView(ViewFragment fragment, View rootView, CaptchaInputView captchaView) {
        super(fragment, rootView, captchaView);
    }

    @Override
    public void showSmsCountdown120s() {
        super.showSmsCountdown120s();
        // SmsObserverUtil.startCodeTimer(mSendSmsCodeView, mCountDownFormatStr, mSendAgainText); // UNJOINED: sms-login
    }
}
