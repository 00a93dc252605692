/*
 * Shows a full-width block of recommended topics over a color or image background, with the topics
 * in a two-column grid. On attach the row claims a whole row of a staggered grid. Bind casts the
 * data to TopicsConfig, resets and redraws the background, then rebuilds the inner list from
 * item.topics.
 */
package com.qihoo.mall.home.channel.fixable.topics

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Topic
import com.qihoo.mall.home.channel.fixable.TopicsConfig
import com.qihoo.mall.uikit.widget.recycler.holder.BaseViewHolder

/**
 * 推荐话题
 *
 * @property commendTopicsBackground ImageView
 * @property rootView View
 * @property commendTopicsList RecyclerView
 */
class TopicsHolder(view: View) : BaseViewHolder(view) {

    private val rootView = view
    private val commendTopicsBackground =
        rootView.findViewById<ImageView>(R.id.commendTopicsBackground)
    private val commendTopicsList = rootView.findViewById<RecyclerView>(R.id.commendTopics)

    override fun onViewAttached() {
        super.onViewAttached()
        // 占满一行
        val layoutParams = this.rootView.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }

    override fun bind(context: Context, data: Any) {
        val item = data as? TopicsConfig ?: return
        // 背景
        setBackground(context, item)
        // 内容
        setTopics(context, item.topics)
    }

    private fun setBackground(context: Context, item: TopicsConfig) {
        this.commendTopicsBackground.setBackgroundColor(Color.TRANSPARENT)
        Glide.with(context).clear(this.commendTopicsBackground)
        // Also empties the image content, so only the new color or the newly loaded image can show
        // on a recycled row.
        this.commendTopicsBackground.setImageDrawable(null)
        val backgroundType = item.backgroundType

        // Any other backgroundType, or a color that is null or parses to null, leaves the
        // background transparent.
        when (backgroundType) {
            "color" -> {
                val backgroundColor = item.backgroundColor?.let { ColorUtils.parseColorOrNull(it) }
                if (backgroundColor != null) {
                    this.commendTopicsBackground.setBackgroundColor(backgroundColor)
                }
            }
            "img" -> {
                Glide
                    .with(context)
                    .load(item.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(this.commendTopicsBackground)
            }
        }
    }

    private fun setTopics(context: Context, topics: List<Topic>?) {
        // With nested scrolling off, the inner grid does not scroll on its own inside the outer
        // list.
        this.commendTopicsList.setNestedScrollingEnabled(false)
        // 两列
        this.commendTopicsList.layoutManager = GridLayoutManager(context, 2)
        // Each bind creates a new layout manager and a new adapter, so no state carries over from
        // the previous topics. A null topics list gives an empty grid.
        this.commendTopicsList.adapter = TopicsAdapter(context, topics)
        // Keeps up to four item views that have scrolled off screen for quick reuse.
        this.commendTopicsList.setItemViewCacheSize(0x4)
    }
}
