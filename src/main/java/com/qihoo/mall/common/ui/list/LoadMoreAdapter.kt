/*
 * Adds a footer to HeaderFooterAdapter that shows either a loading view or a no-more-data view,
 * depending on a flag the caller toggles. The flag is read each time the footer is bound, and
 * every toggle rebinds the whole list.
 */
package com.qihoo.mall.common.ui.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

abstract class LoadMoreAdapter<T>(private val context: Context, viewType: Int = 1) :
    HeaderFooterAdapter<T>(viewType) {

    private var loadingMore = false

    init {
        // Added during construction, so this footer is footer 0; footers added later appear below
        // it.
        addFooter(LoadMoreViewBinder(), true)
    }

    /**
     * Notifies the entire data set even though only the footer's appearance depends on the flag.
     */
    fun setLoadingMore(loading: Boolean) {
        loadingMore = loading
        notifyDataSetChanged()
    }

    fun isLoadingMore(): Boolean = loadingMore

    inner class LoadMoreViewBinder : HeaderFooterAdapter.ViewBinder() {

        override fun createViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.common_list_footer_view, viewGroup, false)
            return LoadMoreViewHolder(view)
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are left untouched.
            if (holder !is LoadMoreViewHolder) return
            if (isLoadingMore()) {
                holder.moreView.visibility = View.VISIBLE
                holder.noMoreView.visibility = View.GONE
            } else {
                holder.moreView.visibility = View.GONE
                holder.noMoreView.visibility = View.VISIBLE
            }
        }
    }

    private class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The !! and the casts throw during holder creation if common_list_footer_view lacks these
         * ids or uses different view types for them.
         */
        val moreView: LinearLayout = view.findViewById<View>(R.id.more_foot_view)!! as LinearLayout
        val noMoreView: ConstraintLayout = view.findViewById<View>(R.id.nothing_foot_view)!! as ConstraintLayout
    }
}
