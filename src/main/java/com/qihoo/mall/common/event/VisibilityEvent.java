/*
 * Event holding one boolean visible flag, fixed at construction.
 */
package com.qihoo.mall.common.event;

public final class VisibilityEvent {
    private boolean visible;

    public VisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
