package com.qihoo.mall.uikit.widget.recycler.adapter

/** One row of a MultiTypeAdapter: its registered type and the data its holder binds. */
class MultiTypeItem(val type: Int, val data: Any)
