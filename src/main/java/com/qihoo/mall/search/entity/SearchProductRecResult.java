/*
 * Holds the recommended-product list from a search response and exposes it unchanged, including
 * when it is null.
 */
package com.qihoo.mall.search.entity;

import com.qihoo.mall.data.product.SimpleProductE;

import java.util.List;

public final class SearchProductRecResult {
    private final List<SimpleProductE> data;

    public SearchProductRecResult(List<SimpleProductE> data) {
        this.data = data;
    }

    public final List<SimpleProductE> getData() {
        return data;
    }
}
