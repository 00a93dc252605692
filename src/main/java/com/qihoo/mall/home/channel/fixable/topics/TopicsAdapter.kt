/*
 * Feeds topic cards into a RecyclerView. Each card shows an image, a title, info, user and time
 * text, and opens its url when tapped. A null list counts as empty, and a position outside the
 * list binds nothing. Taps are throttled, logged as a home_forum statistics event, and handed to
 * the redirect service through ARouter.
 */
package com.qihoo.mall.home.channel.fixable.topics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Topic
import android.view.ViewGroup

internal class TopicsAdapter(private val context: Context, private val topics: List<Topic>?) : RecyclerView.Adapter<TopicsAdapter.TopicViewHolder>() {

    /**
     * Read once per adapter and passed to the image transform on every bind.
     */
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_5)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TopicsAdapter.TopicViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.home_commend_topics_item_layout, viewGroup, false)
        return TopicViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopicsAdapter.TopicViewHolder, position: Int) {
        // getOrNull returns null past the end, so a stale position returns early instead of
        // throwing. The holder then keeps its earlier content.
        val topic = this.getTopic(position) ?: return
        Glide.with(this.context)
                .load(topic.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image)
                .transform(RoundedCornersTransformation(this.spacing, this.spacing, 0, 0))
                .into(holder.imageView)
        holder.titleView.text = topic.title
        holder.infoView.text = topic.info
        holder.userView.text = topic.user
        holder.timeView.text = topic.time
        val rootView = holder.rootView
        rootView.setOnClickListener {
            // 防止重复点击
            val currentTimeMillis = System.currentTimeMillis()
            // Taps within 800 ms of the last accepted one on this card are ignored. Only accepted
            // taps update the stored time, and a Checkable root skips the check.
            if (currentTimeMillis - ClickUtil.getLastClickTime(rootView) > 800L || rootView is Checkable) {
                ClickUtil.setLastClickTime(rootView, currentTimeMillis)
                // 跳转链接
                ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context, "home_forum", hashMapOf(Pair("url", topic.url ?: "")))
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, topic.url)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero items, so onBindViewHolder is never asked for a card.
        return this.topics?.size ?: 0
    }

    private fun getTopic(i: Int): Topic? {
        return if (this.topics != null) {
            this.topics.getOrNull(i)
        } else null
    }

    class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val rootView = view
        /**
         * The !! makes a layout lacking any of these ids fail when the holder is created, not
         * later during bind.
         */
        internal val imageView = view.findViewById<ImageView>(R.id.commendTopicsItemImage)!!
        internal val titleView = view.findViewById<TextView>(R.id.commendTopicsItemTitle)!!
        internal val infoView = view.findViewById<TextView>(R.id.commendTopicsItemInfo)!!
        internal val userView = view.findViewById<TextView>(R.id.commendTopicsItemUserInfo)!!
        internal val timeView = view.findViewById<TextView>(R.id.commendTopicsItemTime)!!
    }
}
