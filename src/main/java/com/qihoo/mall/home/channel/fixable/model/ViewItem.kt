/*
 * Pairs a string id with a BaseItemHolder instance.
 */
package com.qihoo.mall.home.channel.fixable.model

import com.qihoo.mall.uikit.widget.recycler.holder.BaseItemHolder

class ViewItem(
    val id: String,
    val view: BaseItemHolder
)
