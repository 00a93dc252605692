/*
 * Only renames BaseHolder, so subclasses get its attach and detach hooks.
 */
package com.qihoo.mall.uikit.widget.recycler.base

import android.view.View
import com.qihoo.mall.uikit.widget.recycler.holder.BaseHolder

abstract class BaseRecyclerViewHolder(view: View) : BaseHolder(view)
