/*
 * Shows a full-width section title with a background, an optional title and subtitle, and a more
 * marker that makes the background tappable. On attach the row claims a whole row of a staggered
 * grid. Bind casts the data to LeftTitleConfig, redraws the background, then sets the click target
 * and the text views. A tap logs a home_title statistics event and then passes the more link to
 * the redirect service, both services looked up through ARouter.
 */
package com.qihoo.mall.home.channel.fixable.title.left

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.LeftTitleConfig
import com.qihoo.mall.uikit.widget.recycler.holder.BaseViewHolder

/**
 * 左侧标题
 *
 * @property commendLeftTitleBackground ImageView
 * @property rootView View
 * @property commendLeftTitle TextView
 */
class LeftTitleHolder(view: View) : BaseViewHolder(view) {
    private val rootView = view
    private val commendLeftTitleBackground =
        rootView.findViewById<ImageView>(R.id.commendLeftTitleBackground)
    private val commendLeftTitle = rootView.findViewById<TextView>(R.id.commendLeftTitle)
    private val commendLeftSubtitle = rootView.findViewById<TextView>(R.id.commendLeftSubtitle)
    private val commendLeftMore = rootView.findViewById<TextView>(R.id.commendLeftMore)

    override fun onViewAttached() {
        super.onViewAttached()
        // 占满一行
        val layoutParams = this.rootView.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }

    override fun bind(context: Context, data: Any) {
        val item = data as? LeftTitleConfig ?: return
        // 背景
        setBackground(context, item)
        // 内容
        setContent(context, item)
    }

    private fun setContent(context: Context, item: LeftTitleConfig) {
        val more = item.more
        if (more.isNullOrBlank()) {
            this.commendLeftMore.visibility = View.GONE
            // Clearing the listener matters on recycled rows: without it, a row with a blank more
            // value would still open the link of an earlier bound item.
            this.commendLeftTitleBackground.setOnClickListener(null)
        } else {
            this.commendLeftMore.visibility = View.VISIBLE
            val background = this.commendLeftTitleBackground
            background.setOnClickListener {
                // 防止重复点击
                val currentTimeMillis = System.currentTimeMillis()
                // Taps within 800 ms of the last accepted one on this view are dropped. For
                // example, after a tap at 500 ms, a tap at 1000 ms is ignored and one at 1400 ms
                // goes through. A Checkable view skips the check.
                if (currentTimeMillis - ClickUtil.getLastClickTime(background) > 800L || background is Checkable) {
                    // The time is stored only for accepted taps, so the 800 ms window always
                    // counts from the last tap that navigated.
                    ClickUtil.setLastClickTime(background, currentTimeMillis)
                    // 点击链接
                    ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context, "home_title", hashMapOf(Pair("url", item.more)))
                    // item.more is read when the tap happens, and the event is logged before
                    // navigation starts.
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, item.more)
                }
            }
        }
        val title = item.title
        // showTitle must be exactly true, so null or false hides the title even when text exists.
        // The subtitle below follows the same rule with showSubtitle.
        if (!title.isNullOrBlank() && item.showTitle == true) {
            this.commendLeftTitle.visibility = View.VISIBLE
            this.commendLeftTitle.text = item.title
        } else {
            this.commendLeftTitle.visibility = View.GONE
        }

        if (!item.subtitle.isNullOrBlank() && item.showSubtitle == true) {
            this.commendLeftSubtitle.visibility = View.VISIBLE
            this.commendLeftSubtitle.text = item.subtitle
        } else {
            this.commendLeftSubtitle.visibility = View.GONE
        }

    }

    private fun setBackground(context: Context, item: LeftTitleConfig) {
        // Resetting the color and cancelling Glide first keeps a recycled row from showing the
        // previous item's background.
        this.commendLeftTitleBackground.setBackgroundColor(Color.TRANSPARENT)
        Glide.with(context).clear(this.commendLeftTitleBackground)
        val backgroundType = item.backgroundType

        // Any other backgroundType, or a color that is null or parses to null, leaves the
        // background transparent.
        when (backgroundType) {
            "color" -> {
                val backgroundColor = item.backgroundColor?.let { ColorUtils.parseColorOrNull(it) }
                if (backgroundColor != null) {
                    this.commendLeftTitleBackground.setBackgroundColor(backgroundColor)
                }
            }
            "img" -> {
                Glide
                    .with(context)
                    .load(item.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(this.commendLeftTitleBackground)
            }
        }
    }
}
