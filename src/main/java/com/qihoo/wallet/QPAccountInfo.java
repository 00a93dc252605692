package com.qihoo.wallet;

/**
 * The logged-in account the host hands to the wallet plugin (QPWalletCallback.getAccountInfo):
 * its qid and its T and Q cookies, and an extra field the app leaves empty.
 */
public final class QPAccountInfo {

    public final String qid;
    public final String t;
    public final String q;
    public final String extra;

    public QPAccountInfo(String qid, String t, String q, String extra) {
        this.qid = qid;
        this.t = t;
        this.q = q;
        this.extra = extra;
    }
}
