package com.lorverel.sdk;

/**
 * Hears the result of a NetworkVerifier call (init, pre-login, login, verify): a JSON text whose
 * "result" is 0 on success.
 */
public interface VerifyCallback {
    void onResult(String result);
}
