package com.qihoo.mall.uikit.widget.recycler.base

import android.content.Context
import android.view.View
import com.qihoo.mall.uikit.widget.recycler.holder.BaseItemHolder

abstract class BaseViewHolder(view: View) : BaseItemHolder(view) {

    /** Runs each time the view is attached, once its layout params are set. */
    open fun onInit() {}

    open fun bindData(context: Context, data: Any) {}

    override fun bind(context: Context, data: Any) = bindData(context, data)

    override fun onViewAttached() = onInit()
}
