/*
 * Wraps one Suggest object as an immutable holder. It is set once in the constructor and returned
 * unchanged by the getter.
 */
package com.qihoo.mall.trolley.result;

import com.qihoo.mall.data.suggest.Suggest;

public final class SuggestItem {

    private final Suggest suggest;

    public SuggestItem(Suggest suggest) {
        this.suggest = suggest;
    }

    public final Suggest getSuggest() {
        return suggest;
    }
}
