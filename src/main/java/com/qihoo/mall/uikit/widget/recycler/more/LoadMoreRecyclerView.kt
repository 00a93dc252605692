package com.qihoo.mall.uikit.widget.recycler.more

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * A RecyclerView that asks its listener for more items when its last item is in view after a scroll
 * down or a layout (which reports a scroll of 0). While the owner reports a load in progress
 * (setIsLoadingMore(true)), no further request is made.
 */
class LoadMoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }

    private var loadingMore = false
    private var onLoadMoreListener: OnLoadMoreListener? = null

    fun setIsLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        onLoadMoreListener = listener
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val count = adapter?.itemCount ?: 0
        if (loadingMore || dy < 0 || count == 0) {
            return
        }
        val last = when (val manager = layoutManager) {
            is LinearLayoutManager -> manager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> manager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        if (last >= count - 1) {
            onLoadMoreListener?.onLoadMore()
        }
    }
}
