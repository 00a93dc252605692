/*
 * Immutable bottom-tab setup that bundles an index, a list of tab icons and a center icon, all
 * passed to the constructor and returned unchanged.
 */
package com.qihoo.mall.entry.bundle.model;

import com.qihoo.mall.entry.bundle.BottomTabCenterIcon;
import com.qihoo.mall.entry.bundle.BottomTabIcon;

import java.util.List;

public final class BottomTabConfig {

    /**
     * A boxed Integer, so it can be null; unboxing it to int without a check would throw a
     * NullPointerException.
     */
    private final Integer index;

    private final List<BottomTabIcon> tabs;

    private final BottomTabCenterIcon centerIcon;

    public final Integer getIndex() {
        return this.index;
    }

    public final List<BottomTabIcon> getTabs() {
        return this.tabs;
    }

    public final BottomTabCenterIcon getCenterIcon() {
        return this.centerIcon;
    }

    public BottomTabConfig(Integer index, List<BottomTabIcon> tabs, BottomTabCenterIcon centerIcon) {
        this.index = index;
        this.tabs = tabs;
        this.centerIcon = centerIcon;
    }
}
