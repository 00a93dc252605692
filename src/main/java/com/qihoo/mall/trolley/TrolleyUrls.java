/*
 * Collects the cart endpoints on the mall main host. They cover loading the cart, editing one item
 * or many, adding to the cart, coupon info, more-items and markup-items lists, and the hot list.
 * Every URL is a public static constant with a matching static getter, so INSTANCE is not needed.
 * Each is fixed once at class initialization.
 */
package com.qihoo.mall.trolley;

import com.qihoo.mall.common.network.HostConfig;

public final class TrolleyUrls {

    public static final TrolleyUrls INSTANCE = new TrolleyUrls();
    /**
     * The getters only return these strings, so changing a path here changes it for field readers
     * and getter callers alike.
     */
    public static final String newCart = HostConfig.Companion.getMallMainHost() + "/cart/newcart";
    public static final String batchEditCart = HostConfig.Companion.getMallMainHost() + "/cart/newBatchEditCart";
    public static final String editCart = HostConfig.Companion.getMallMainHost() + "/cart/newEditCart";
    /**
     * This is the same path as SearchUrls' hot list on the same host.
     */
    public static final String hotList = HostConfig.Companion.getMallMainHost() + "/index/gethotlist";
    public static final String addToCart = HostConfig.Companion.getMallMainHost() + "/cart/addtocart";
    public static final String couponsInfo = HostConfig.Companion.getMallMainHost() + "/cart/getCouponsInfo";
    public static final String moreItemsList = HostConfig.Companion.getMallMainHost() + "/cart/getMoreItemsList";
    public static final String markupItemsList = HostConfig.Companion.getMallMainHost() + "/cart/getMarkupItemsList";

    private TrolleyUrls() {

    }

    public static String getNewCart() {
        return newCart;
    }

    public static String getBatchEditCart() {
        return batchEditCart;
    }

    public static String getEditCart() {
        return editCart;
    }

    public static String getHotList() {
        return hotList;
    }

    public static String getAddToCart() {
        return addToCart;
    }

    public static String getCouponsInfo() {
        return couponsInfo;
    }

    public static String getMoreItemsList() {
        return moreItemsList;
    }

    public static String getMarkupItemsList() {
        return markupItemsList;
    }
}
