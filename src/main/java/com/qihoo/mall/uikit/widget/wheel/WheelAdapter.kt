/*
 * Supplies the wheel's item count and items; the wheel sets wheelView when the adapter is
 * assigned.
 */
package com.qihoo.mall.uikit.widget.wheel

abstract class WheelAdapter<T> {

    lateinit var wheelView: WheelView<T>

    abstract fun getItem(position: Int): T

    abstract fun getItemCount(): Int
}
