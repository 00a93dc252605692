/*
 * Switches a list footer between three mutually exclusive panels according to an integer status.
 * When the footer sits in a staggered grid, it also makes the footer row stretch across all
 * columns.
 */
package com.qihoo.mall.home.channel.fixable.footer

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.qihoo.mall.home.R
import com.qihoo.mall.uikit.widget.recycler.base.BaseViewHolder

class FooterViewHolder(private val rootView: View) : BaseViewHolder(rootView) {
    private val moreFootView: LinearLayout = rootView.findViewById(R.id.more_foot_view)
    private val nothingFootView: ConstraintLayout = rootView.findViewById(R.id.nothing_foot_view)
    private val networkErrorFootView: ConstraintLayout = rootView.findViewById(R.id.network_error_foot_view)

    override fun onInit() {
        super.onInit()
        // The footer spans every column of a staggered grid.
        rootView.layoutParams?.let {
            // If the params are null or belong to another layout manager, the span setting is left
            // untouched.
            if (it is StaggeredGridLayoutManager.LayoutParams) {
                it.isFullSpan = true
            }
        }
    }

    override fun bind(context: Context, data: Any) {
        // Data that is not an Int is ignored, so the panels keep whatever visibility they had from
        // the layout or an earlier bind.
        if (data is Int) {
            when (data) {
                0 -> {
                    moreFootView.visibility = View.GONE
                    nothingFootView.visibility = View.VISIBLE
                    networkErrorFootView.visibility = View.GONE
                }
                1 -> {
                    moreFootView.visibility = View.VISIBLE
                    nothingFootView.visibility = View.GONE
                    networkErrorFootView.visibility = View.GONE
                }
                else -> {
                    // Any value other than 0 and 1 lands here, including negatives; for example,
                    // both 2 and -1 show the network error panel.
                    moreFootView.visibility = View.GONE
                    nothingFootView.visibility = View.GONE
                    networkErrorFootView.visibility = View.VISIBLE
                }
            }
        }
    }
}
