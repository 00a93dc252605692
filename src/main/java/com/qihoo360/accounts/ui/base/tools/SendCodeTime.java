package com.qihoo360.accounts.ui.base.tools;

/** When the last e-mail code was sent (ms), kept for the whole app. */
public class SendCodeTime {
    private static final SendCodeTime INSTANCE = new SendCodeTime();

    public long mLoginEmailSendTime;

    public static SendCodeTime getInstance() {
        return INSTANCE;
    }
}
