package com.qihoo.mall.uikit.widget.recycler.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The root of the recycler holders that a MultiTypeAdapter builds from a layout: it binds one
 * item's data and hears when its view is attached, detached or recycled.
 */
abstract class BaseItemHolder(view: View) : RecyclerView.ViewHolder(view), ReleasableViewHolder {

    private lateinit var channelId: String

    fun setChannelId(channelId: String) {
        this.channelId = channelId
    }

    fun getCardId(): String = channelId

    abstract fun bind(context: Context, data: Any)

    open fun onViewAttached() {}

    open fun onViewDetached() {}

    open fun recycle() {}

    override fun release() {
        recycle()
    }
}
