package com.qihoo.mall.trolley;

import com.qihoo.mall.common.network.HostConfig;

/**
 * Cart endpoints on the mall main host, each joined once when the class loads, so later host
 * changes are not seen.
 */
public final class TrolleyUrls {

    public static final TrolleyUrls INSTANCE = new TrolleyUrls();
    /**
     * newCart, editCart and batchEditCart use the "new" cart paths, while addToCart uses the
     * lowercase addtocart path.
     */
    private static final String newCart = HostConfig.Companion.getMallMainHost() + "/cart/newcart";
    private static final String batchEditCart = HostConfig.Companion.getMallMainHost() + "/cart/newBatchEditCart";
    private static final String editCart = HostConfig.Companion.getMallMainHost() + "/cart/newEditCart";
    /**
     * Same host and path as SearchUrls.getHotList(). Keep both in step if the endpoint moves.
     */
    private static final String hotList = HostConfig.Companion.getMallMainHost() + "/index/gethotlist";
    private static final String addToCart = HostConfig.Companion.getMallMainHost() + "/cart/addtocart";
    private static final String couponsInfo = HostConfig.Companion.getMallMainHost() + "/cart/getCouponsInfo";
    private static final String moreItemsList = HostConfig.Companion.getMallMainHost() + "/cart/getMoreItemsList";
    private static final String markupItemsList = HostConfig.Companion.getMallMainHost() + "/cart/getMarkupItemsList";

    private TrolleyUrls() {

    }

    public final String getNewCart() {
        return newCart;
    }

    public final String getBatchEditCart() {
        return batchEditCart;
    }

    public final String getEditCart() {
        return editCart;
    }

    public final String getHotList() {
        return hotList;
    }

    public final String getAddToCart() {
        return addToCart;
    }

    public final String getCouponsInfo() {
        return couponsInfo;
    }

    public final String getMoreItemsList() {
        return moreItemsList;
    }

    public final String getMarkupItemsList() {
        return markupItemsList;
    }
}
