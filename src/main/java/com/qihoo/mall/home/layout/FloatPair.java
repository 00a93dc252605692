/*
 * Immutable pair of floats, a width and a height, set once in the constructor and returned
 * unchanged by the two getters.
 */
package com.qihoo.mall.home.layout;

public final class FloatPair {
    private final float width;
    private final float height;

    public FloatPair(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public final float getWidth() {
        return this.width;
    }

    public final float getHeight() {
        return this.height;
    }
}
