package com.qihoo360.accounts.api.auth.p;

/**
 * Names the client app to the account server: every request carries its "from" value. Set once by
 * the app's login set-up (LoginSdkInitializer).
 */
public class ClientAuthKey {
    private static ClientAuthKey sInstance = new ClientAuthKey("");

    private final String mFrom;

    public ClientAuthKey(String from) {
        mFrom = from;
    }

    public static ClientAuthKey getInstance() {
        return sInstance;
    }

    public static void initInstance(ClientAuthKey key) {
        sInstance = key;
    }

    public String getFrom() {
        return mFrom;
    }
}
