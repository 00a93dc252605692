/*
 * Receives whether an activation email was sent; an error passes its type, code and message.
 */
package com.qihoo360.accounts.api.auth.i;

public interface ISendActiveEmailListener {
    void onSendActiveEmail();

    void onSendActiveEmailError(int errorType, int errorCode, String errorMessage);
}
