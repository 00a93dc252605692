/*
 * Holds the invoice bill-update URL, built once at class load by appending a fixed path to the
 * main mall host that HostConfig gives.
 */
package com.qihoo.mall.invoice;

import com.qihoo.mall.common.network.HostConfig;

public final class InvoiceUrls {

    public static final InvoiceUrls INSTANCE = new InvoiceUrls();
    private static final String UPDATE_BILL_URL;

    private InvoiceUrls() {

    }

    public static String getUpdateBillUrl() {
        return UPDATE_BILL_URL;
    }

    static {
        UPDATE_BILL_URL = HostConfig.instance.getMallMainHost() + "/user/updateorderbill";
    }
}
