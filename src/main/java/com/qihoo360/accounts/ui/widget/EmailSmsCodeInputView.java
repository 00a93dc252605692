/*
 * An SMS-code input view reused for email codes, built with null as the parent's third constructor
 * argument. Its countdown override only stores the current time as the login email send time on
 * the shared SendCodeTime instance.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;

import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.tools.SendCodeTime;
// import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil; // UNJOINED: sms-login

public class EmailSmsCodeInputView extends SmsCodeInputView {

    public EmailSmsCodeInputView(ViewFragment fragment, View rootView) {
        super(fragment, rootView, null);
    }

    @Override
    public void showSmsCountdown120s() {
        SendCodeTime.getInstance().mLoginEmailSendTime = System.currentTimeMillis();
        // SmsObserverUtil.startCodeTimer(mSendSmsCodeView, mCountDownFormatStr, mSendAgainText); // UNJOINED: sms-login
    }
}
