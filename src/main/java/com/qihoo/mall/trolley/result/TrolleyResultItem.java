/*
 * Wraps one TrolleyResult as an immutable holder. The result is set once in the constructor and
 * returned unchanged by the getter.
 */
package com.qihoo.mall.trolley.result;

import com.qihoo.mall.data.trolley.TrolleyResult;

public final class TrolleyResultItem {

    private final TrolleyResult result;

    public TrolleyResultItem(TrolleyResult result) {
        this.result = result;
    }

    public final TrolleyResult getResult() {
        return result;
    }
}
