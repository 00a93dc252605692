/*
 * Immutable event carrying a single integer count that is fixed at construction.
 */
package com.qihoo.mall.common.event;

public final class CountEvent {
    private final int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }
}
