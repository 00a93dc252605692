/*
 * Event holding a single integer index that is fixed at construction.
 */
package com.qihoo.mall.common.event;

public final class IndexEvent {
    private final int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
