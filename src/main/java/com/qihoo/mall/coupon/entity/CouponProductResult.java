/*
 * Holds a map from string keys to SimpleProductI values, set through the constructor or the setter
 * and read back with getItems; the map is stored as passed in, not copied.
 */
package com.qihoo.mall.coupon.entity;

import com.qihoo.mall.data.product.SimpleProductI;

import java.util.HashMap;

public final class CouponProductResult {

    private HashMap<String, SimpleProductI> items;

    public final HashMap<String, SimpleProductI> getItems() {
        return items;
    }

    public final void setItems(HashMap<String, SimpleProductI> items) {
        this.items = items;
    }


    public CouponProductResult(HashMap<String, SimpleProductI> items) {
        this.items = items;
    }
}
