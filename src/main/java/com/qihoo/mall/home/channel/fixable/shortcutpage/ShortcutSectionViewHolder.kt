/*
 * Binds a ShortcutsConfig to a full-width home section made of a background color or image, a
 * horizontal pager of shortcut pages, and a bitmap indicator. The pager adapter and indicator are
 * wired once in init. Each bindData then resets the background, replaces the pages and refreshes
 * the pager. The indicator and infinite looping are turned on only when there are two or more
 * pages.
 */
package com.qihoo.mall.home.channel.fixable.shortcutpage

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.BitmapUtils
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Shortcut
import com.qihoo.mall.home.channel.fixable.ShortcutsConfig
import com.qihoo.mall.uikit.widget.recycler.base.BaseViewHolder
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPager
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPagerIndicator

internal class ShortcutSectionViewHolder(private val itemView: View) : BaseViewHolder(itemView) {
    private val backgroundImage: ImageView = itemView.findViewById(R.id.commendShortcutBackground)
    private val viewPager: UltraViewPager = itemView.findViewById(R.id.commendShortcutViewPager)
    private val indicator: UltraViewPagerIndicator = itemView.findViewById(R.id.commendShortcutViewPagerIndicator)
    /**
     * One pager adapter lives as long as the holder; each bind swaps its pages through setPages.
     */
    private val adapter = ShortcutPagerAdapter(itemView.context)

    init {
        // The adapter is set before the indicator is tied to the pager further down.
        viewPager.adapter = adapter
        viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)

        indicator.setMargin(0, 0, 0, 0)
        indicator.setIndicatorPadding(0)

        // The indicator takes bitmaps, so both state drawables are converted first.
        val focusIndicatorBitmap = ContextCompat.getDrawable(itemView.context, R.drawable.home_commend_indicator_focus)
            ?.let(BitmapUtils::drawableToBitmap)
        val normalIndicatorBitmap = ContextCompat.getDrawable(itemView.context, R.drawable.home_commend_indicator_normal)
            ?.let(BitmapUtils::drawableToBitmap)

        indicator.setFocusBitmap(focusIndicatorBitmap!!).setBitmap(normalIndicatorBitmap!!)
        indicator.setViewPager((viewPager.viewPager)!!)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        itemView.layoutParams?.also {
            // In a staggered grid, full span makes this section cover every column; other layout
            // params are left untouched.
            if (it is StaggeredGridLayoutManager.LayoutParams) {
                it.setFullSpan(true)
            }
        }
    }

    override fun bindData(context: Context, data: Any) {
        // Data of any other type returns early and leaves the holder showing what it had.
        val shortcutsConfig = data as? ShortcutsConfig ?: return

        applyBackground(context, shortcutsConfig)
        // split() supplies the pages, one shortcut list per pager page.
        bindPages(context, shortcutsConfig.split())
    }

    private fun applyBackground(context:Context, shortcutsConfig: ShortcutsConfig) {
        // Reset first so a recycled holder does not keep an earlier color or image. An unparseable
        // color or an unknown type leaves it transparent.
        Glide.with(context).clear(backgroundImage)
        backgroundImage.setBackgroundColor(Color.TRANSPARENT)
        // Only "color" and "img" change the background after the reset above.
        when (shortcutsConfig.backgroundType) {
            "color" -> shortcutsConfig.backgroundColor?.let {
                ColorUtils.parseColorOrNull(it)
            }?.let {
                backgroundImage.setBackgroundColor(it)
            }
            "img" -> {
                Glide.with(context)
                    .load(shortcutsConfig.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(backgroundImage)
            }
        }
    }

    private fun bindPages(context: Context, list: List<List<Shortcut>>?) {
        adapter.setPages(list)
        val size = list?.size ?: 0
        // With zero or one page the indicator is hidden and looping is off.
        if (size > 1) {
            indicator.setVisibility(View.VISIBLE)
            val params = indicator.layoutParams
            // The width grows one dimension step per page: 3 pages give 3 × spacing_12_5 pixels.
            params.width = size * context.resources.getDimensionPixelSize(R.dimen.spacing_12_5)
            indicator.layoutParams = params

            viewPager.setInfiniteLoop(true)
        } else {
            indicator.setVisibility(View.GONE)
            viewPager.setInfiniteLoop(false)
        }

        // Refresh runs last, after the pages and the loop mode have been set.
        viewPager.refresh()
    }
}
