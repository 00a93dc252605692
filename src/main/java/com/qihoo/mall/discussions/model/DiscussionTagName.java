/*
 * Immutable holder for one order id string, set only in the constructor.
 */
package com.qihoo.mall.discussions.model;

public final class DiscussionTagName {

    private final String orderId;


    public final String getOrderId() {
        return orderId;
    }


    public DiscussionTagName(String orderId) {
        this.orderId = orderId;
    }
}
