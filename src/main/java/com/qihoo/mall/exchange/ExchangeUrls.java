/*
 * Builds the return and exchange order endpoints on the main host once, at class initialization,
 * by joining the HostConfig host with fixed paths. It serves them through instance getters on
 * INSTANCE. Four of the five paths are under /user, and the express-saving endpoint is under /app.
 * The host read at initialization is kept for the whole process.
 */
package com.qihoo.mall.exchange;

import com.qihoo.mall.common.network.HostConfig;

public final class ExchangeUrls {
    public static final ExchangeUrls INSTANCE = new ExchangeUrls();
    private static final String returnOrderUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/returnorder";
    private static final String addReturnOrderUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/addreturnorder";
    private static final String myReturnListUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/myreturnlist";
    private static final String returnOrderDetailUrl = HostConfig.INSTANCE.getMallMainHost() + "/user/returnorderdetail";
    private static final String saveExpressUrl = HostConfig.INSTANCE.getMallMainHost() + "/app/saveexpress";

    public final String getReturnOrderUrl() {
        return returnOrderUrl;
    }

    public final String getAddReturnOrderUrl() {
        return addReturnOrderUrl;
    }

    public final String getMyReturnListUrl() {
        return myReturnListUrl;
    }

    public final String getReturnOrderDetailUrl() {
        return returnOrderDetailUrl;
    }

    public final String getSaveExpressUrl() {
        return saveExpressUrl;
    }

    private ExchangeUrls() {
    }
}
