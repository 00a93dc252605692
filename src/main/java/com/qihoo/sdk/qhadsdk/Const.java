package com.qihoo.sdk.qhadsdk;

/**
 * Keys of the SDK's own statistics: the app key it reports under, and the event parameter that
 * names the host app.
 */
public class Const {
    public static final String QDAS_APPKEY = "qhadsdk";

    public static class QDAS {
        public static final String business_key = "business";
    }
}
