/*
 * Immutable event carrying one integer position, set in the constructor and read through its
 * getter.
 */
package com.qihoo.mall.common.event;

public final class PositionEvent {
    private final int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return this.position;
    }
}
