/*
 * Callback reporting a selected item of type T together with its index.
 */
package com.qihoo.mall.uikit.widget.wheel;

public interface ItemSelectedListener<T> {
    public void onItemSelected(int index, T item);
}
