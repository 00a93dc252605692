/*
 * Response holder for the recommended-product list: an immutable reference to a list of
 * SimpleProductE, set at construction.
 */
package com.qihoo.mall.payresult.entity;

import com.qihoo.mall.data.product.SimpleProductE;

import java.util.List;

public final class RecProductResult {

    private final List<SimpleProductE> data;

    public RecProductResult(List<SimpleProductE> data) {
        this.data = data;
    }

    public final List<SimpleProductE> getData() {
        return this.data;
    }
}
