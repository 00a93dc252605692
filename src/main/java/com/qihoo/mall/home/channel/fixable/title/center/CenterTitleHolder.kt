/*
 * Shows a full-width section title over a background that is either a parsed color or an image
 * loaded by Glide. On attach the row claims a whole row of a staggered grid. Bind casts the data
 * to CenterTitleConfig, redraws the background, then shows or hides the title. Holders are
 * recycled, so each bind first wipes the previous background state.
 */
package com.qihoo.mall.home.channel.fixable.title.center

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.CenterTitleConfig
import com.qihoo.mall.uikit.widget.recycler.holder.BaseViewHolder

/**
 * 中间标题
 *
 * @property commendCenterTitleBackground ImageView
 * @property rootView View
 * @property commendCenterTitle TextView
 */
class CenterTitleHolder(view: View) : BaseViewHolder(view) {
    private val rootView = view
    private val commendCenterTitleBackground =
        rootView.findViewById<ImageView>(R.id.commendCenterTitleBackground)
    private val commendCenterTitle = rootView.findViewById<TextView>(R.id.commendCenterTitle)

    override fun onViewAttached() {
        super.onViewAttached()
        // 占满一行
        val layoutParams = this.rootView.layoutParams
        // Only staggered grid params carry a span flag, so under any other layout manager the row
        // is left untouched.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }

    override fun bind(context: Context, data: Any) {
        // Data of any other type returns early, and the views keep whatever the last bind set.
        val item = data as? CenterTitleConfig ?: return
        // 背景
        setBackground(context, item)
        // 内容
        setTitle(item)
    }

    private fun setTitle(item: CenterTitleConfig) {
        if (item.title.isNullOrBlank()) {
            this.commendCenterTitle.visibility = View.GONE
        } else {
            this.commendCenterTitle.visibility = View.VISIBLE
            this.commendCenterTitle.text = item.title
        }
    }

    private fun setBackground(context: Context, item: CenterTitleConfig) {
        // Resetting to transparent and cancelling the pending Glide request stops a recycled row
        // from keeping an earlier item's color, or from receiving its late-arriving image.
        this.commendCenterTitleBackground.setBackgroundColor(Color.TRANSPARENT)
        Glide.with(context).clear(this.commendCenterTitleBackground)
        val backgroundType = item.backgroundType

        // Any other backgroundType, including null, leaves the background transparent, and so does
        // a color that is null or parses to null.
        when (backgroundType) {
            "color" -> {
                val backgroundColor = item.backgroundColor?.let { ColorUtils.parseColorOrNull(it) }
                if (backgroundColor != null) {
                    this.commendCenterTitleBackground.setBackgroundColor(backgroundColor)
                }
            }
            "img" -> {
                Glide
                    .with(context)
                    .load(item.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(this.commendCenterTitleBackground)
            }
        }
    }
}
