/*
 * Event carrying one boolean enabled flag, set at construction and read through getEnabled.
 */
package com.qihoo.mall.common.event;

public final class ToggleEvent {
    private boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }
}
