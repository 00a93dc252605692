package com.qihoo.mall.uikit.widget.recycler.holder

import android.view.View

abstract class BaseViewHolder(view: View) : BaseItemHolder(view) {

    /** Runs each time the view is attached, once its layout params are set. */
    open fun setup() {}

    override fun onViewAttached() = setup()
}
