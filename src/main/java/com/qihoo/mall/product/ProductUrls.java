/*
 * Holds the product-page URLs: item info, cart, hot list, coupons, group-buy rules and lists, and
 * product comments. Each is built once at class load by adding a fixed path to a HostConfig host.
 * Every URL but the comment one uses the main mall host. The getters are static and return these
 * fixed strings.
 */
package com.qihoo.mall.product;

import com.qihoo.mall.common.network.HostConfig;

/**
 * product
 */
public final class ProductUrls {
    public static final ProductUrls INSTANCE = new ProductUrls();
    private static final String ITEM_INFO_URL;
    private static final String ITEM_SIMPLE_INFO_URL;
    private static final String ADD_TO_CART_URL;
    private static final String HOT_LIST_URL;
    private static final String CART_NUM_URL;
    private static final String COUPONS_INFO_URL;
    private static final String GROUP_RULE_URL;
    private static final String TUAN_LIST_URL;
    private static final String CURRENT_TUAN_ITEM_URL;
    private static final String START_TUAN_URL;
    private static final String PRODUCT_COMMENT_URL;

    private ProductUrls() {

    }

    /**
     * Static getter; returns the value fixed at class load without touching HostConfig.
     */
    public static String getItemInfoUrl() {
        return ITEM_INFO_URL;
    }

    public static String getItemSimpleInfoUrl() {
        return ITEM_SIMPLE_INFO_URL;
    }

    public static String getAddToCartUrl() {
        return ADD_TO_CART_URL;
    }

    public static String getHotListUrl() {
        return HOT_LIST_URL;
    }

    public static String getCartNumUrl() {
        return CART_NUM_URL;
    }

    public static String getCouponsInfoUrl() {
        return COUPONS_INFO_URL;
    }

    public static String getGroupRuleUrl() {
        return GROUP_RULE_URL;
    }

    public static String getTuanListUrl() {
        return TUAN_LIST_URL;
    }

    public static String getCurrentTuanItemUrl() {
        return CURRENT_TUAN_ITEM_URL;
    }

    public static String getStartTuanUrl() {
        return START_TUAN_URL;
    }

    public static String getProductCommentUrl() {
        return PRODUCT_COMMENT_URL;
    }

    static {
        ITEM_INFO_URL = HostConfig.instance.getMallMainHost() + "/itemDetail/itemInfo";
        ITEM_SIMPLE_INFO_URL = HostConfig.instance.getMallMainHost() + "/itemDetail/itemSimpleInfo";
        ADD_TO_CART_URL = HostConfig.instance.getMallMainHost() + "/cart/addtocart";
        // Same path as PayResultUrls builds for its hot list, so both give an identical URL.
        HOT_LIST_URL = HostConfig.instance.getMallMainHost() + "/index/gethotlist";
        CART_NUM_URL = HostConfig.instance.getMallMainHost() + "/shop/getcartnum";
        COUPONS_INFO_URL = HostConfig.instance.getMallMainHost() + "/itemDetail/getCouponsInfo";
        // Points to a static HTML help page rather than an API path.
        GROUP_RULE_URL = HostConfig.instance.getMallMainHost() + "/qcms/help/grouprule.html";
        // Ends with "?id=", so callers append the id value directly, e.g. adding "42" gives host +
        // "/tuan/tuanlist?id=42".
        TUAN_LIST_URL = HostConfig.instance.getMallMainHost() + "/tuan/tuanlist?id=";
        CURRENT_TUAN_ITEM_URL = HostConfig.instance.getMallMainHost() + "/tuan/listcurrentitem";
        START_TUAN_URL = HostConfig.instance.getMallMainHost() + "/tuan/start";
        // Only URL here built on the discussions host instead of the main mall host.
        PRODUCT_COMMENT_URL = HostConfig.instance.getDiscussionsHost() + "/comment/findProductDetailComment";
    }
}
