package com.qihoo.mall.uikit.widget.recycler.holder

/**
 * A holder that keeps something running (a timer, a handler) and frees it when its page goes.
 */
interface ReleasableViewHolder {
    fun release()
}
