/*
 * Renders a BrandConfig as a card: a background image or colour, a rounded card background, a
 * title row with an optional "more" link, and a 3-column brand grid filled by BrandAdapter. bind
 * does nothing for other data types. Holders are reused, so each bind first resets whatever the
 * previous card left behind. That means clearing the Glide load, setting the background to
 * transparent and removing the header listener. A click on the header passes the same 800 ms check
 * as the brand items, then logs "home_brand_title" and redirects to the more url.
 */
package com.qihoo.mall.home.channel.fixable.brand

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil.getLastClickTime
import com.qihoo.frame.utils.util.parseColorOrNull
import com.qihoo.frame.utils.util.ClickUtil.setLastClickTime
import com.qihoo.frame.utils.util.singleClick
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.BrandConfig
import com.qihoo.mall.home.channel.fixable.Image
import com.qihoo.mall.uikit.widget.recycler.base.BaseViewHolder
import java.util.HashMap

/**
 * 品牌专区 卡包 ViewHolder.
 */
class BrandCardViewHolder(private val view: View) : BaseViewHolder(view) {

    /**
     * All views are looked up once, when the holder is constructed.
     */
    private val background = view.findViewById<ImageView>(R.id.commendBrandBackground)
    private val cardBackground = view.findViewById<LinearLayout>(R.id.commendBrandCardBackground)
    private val titleLayout = view.findViewById<LinearLayout>(R.id.commendBrandTitleLayout)
    private val title = view.findViewById<TextView>(R.id.commendBrandTitle)
    private val subtitle = view.findViewById<TextView>(R.id.commendBrandSubtitle)
    private val more = view.findViewById<TextView>(R.id.commendBrandMore)
    private val brands = view.findViewById<RecyclerView>(R.id.commendBrands)

    override fun onViewAttached() {
        super.onViewAttached()
        // 占满
        val layoutParams = view.layoutParams
        // When the parent uses a staggered grid, the card spans every column; other layout params
        // are left as they are.
        if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }

    override fun bind(context: Context, data: Any) {
        if (data is BrandConfig) {
            applyBackground(context, data)
            applyCardBackground(context, data)
            bindTexts(context, data)
            setupBrands(context, data.brands)
        }
    }

    /**
     * 设置背景.
     */
    private fun applyBackground(context: Context, info: BrandConfig) {
        // Clearing cancels any pending load and removes the previous card's image. The transparent
        // colour means an unknown type or an unparsable colour leaves no colour behind.
        Glide.with(context).clear(background)
        background.setBackgroundColor(Color.TRANSPARENT)
        // Only "img" and "color" are handled; any other value leaves the background empty.
        when (info.backgroundType) {
            "img" -> Glide.with(context).load(info.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(background)

            "color" -> {
                // A null result leaves the transparent background set above.
                val color = info.backgroundColor?.parseColorOrNull()
                if (color != null) {
                    background.setBackgroundColor(color)
                }
            }
        }
    }

    /**
     * 设置内容显示列表配置.
     */
    private fun setupBrands(context: Context, brandList: List<Image>?) {
        // With nested scrolling off, the inner grid does not scroll on its own inside the outer
        // list.
        brands.isNestedScrollingEnabled = false
        // A new layout manager and adapter are created on every bind.
        brands.layoutManager = GridLayoutManager(context, 3)
        brands.adapter = BrandAdapter(context, brandList)
        // Up to nine off-screen item views are kept without rebinding, for example three full rows
        // of the 3-column grid.
        brands.setItemViewCacheSize(9)
    }

    /**
     * 设置卡包背景.
     */
    private fun applyCardBackground(context: Context, info: BrandConfig) {
        val backgroundColor = info.cardBackground?.parseColorOrNull()
        if (backgroundColor != null) {
            val radio = context.resources.getDimensionPixelSize(R.dimen.spacing_5) * 1f
            // GradientDrawable reads eight values as x/y radius pairs for the top-left, top-right,
            // bottom-right and bottom-left corners. All use the spacing_5 size, so every corner is
            // rounded equally.
            val radii = floatArrayOf(radio, radio, radio, radio, radio, radio, radio, radio)
            cardBackground.background = GradientDrawable().apply {
                cornerRadii = radii
                setColor(backgroundColor)
            }
        } else {
            // This drawable is used when cardBackground is missing or does not parse as a colour.
            cardBackground.setBackgroundResource(R.drawable.home_commend_white_background)
        }
    }

    /**
     * 设置标题文本.
     */
    private fun bindTexts(context: Context, info: BrandConfig) {
        if (info.more.isNullOrBlank()) {
            more.visibility = View.GONE
            // Removing the listener stops a reused holder from opening the previous card's link.
            titleLayout.setOnClickListener(null)
        } else {
            more.visibility = View.VISIBLE
            // 跳转更多，800ms 内的重复点击被忽略
            titleLayout.setOnClickListener {
                val current = System.currentTimeMillis()
                // Same debounce as in BrandAdapter: clicks within 800 ms of the last recorded one
                // are ignored unless the view is Checkable.
                if (current - getLastClickTime(titleLayout) > 800L || titleLayout is Checkable) {
                    setLastClickTime(titleLayout, current)
                    val params = HashMap<String, String>().apply {
                        put("url", info.more)
                    }
                    ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context,
                            "home_brand_title", params)
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, info.more)
                }
            }
        }
        // 标题文本
        if (!info.title.isNullOrBlank() && info.showTitle == true) {
            title.visibility = View.VISIBLE
            title.text = info.title
        } else {
            title.visibility = View.GONE
        }
        // 副标题
        if (!info.subtitle.isNullOrBlank() && info.showSubtitle == true) {
            subtitle.visibility = View.VISIBLE
            subtitle.text = info.subtitle
        } else {
            subtitle.visibility = View.GONE
        }
    }
}
