package com.qihoo360.accounts.config;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** A state list whose every state may draw its picture through its own colour filter. */
public class FilterableStateListDrawable extends StateListDrawable {
    public void addState(int[] stateSet, Drawable drawable, ColorFilter filter) {
        drawable.mutate().setColorFilter(filter);
        addState(stateSet, drawable);
    }
}
