/*
 * Mutable holder of a map from string keys to CouponUseState values. The constructor and setter
 * store the given map reference as is, and the getter returns that same map, so changes through
 * either side are seen by both.
 */
package com.qihoo.mall.marketing;

import java.util.HashMap;

public final class CouponUseStates {
    private HashMap<String, CouponUseState> states;

    public CouponUseStates(HashMap<String, CouponUseState> states) {
        this.states = states;
    }

    public final HashMap<String, CouponUseState> getStates() {
        return states;
    }

    public final void setStates(HashMap<String, CouponUseState> states) {
        this.states = states;
    }
}
