package com.qihoo360.accounts.api.auth.i;

/** Hears the server's check of a phone number before an SMS login code is sent. */
public interface ICheckPhoneListener {
    void onError(int type, int code, String msg);

    /** The server could not tell (errno 1109). */
    void onResultUnKnow();

    void onSuccess();
}
