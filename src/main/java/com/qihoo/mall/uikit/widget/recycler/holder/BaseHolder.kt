/*
 * Routes BaseItemHolder's attach and detach calls to onAttached and onDetached, which subclasses
 * override.
 */
package com.qihoo.mall.uikit.widget.recycler.holder

import android.view.View

abstract class BaseHolder(view: View) : BaseItemHolder(view) {

    open fun onAttached() {}

    open fun onDetached() {}

    override fun onViewAttached() = onAttached()

    override fun onViewDetached() = onDetached()
}
