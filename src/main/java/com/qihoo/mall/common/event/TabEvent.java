/*
 * Event carrying one integer tab value set at construction.
 */
package com.qihoo.mall.common.event;

public final class TabEvent {
    private int tab;

    public TabEvent(int tab) {
        this.tab = tab;
    }

    public final int getTab() {
        return this.tab;
    }
}
