/*
 * Binds a thematic block: a background image or color, a rounded card backdrop, a clickable title
 * image, and a three-column product grid fed by ThematicProductAdapter. bind casts the data to
 * ThematicConfig and runs the four binders in turn. Each binder first clears or overwrites what an
 * earlier binding left, because the holder is reused. setup makes the block span all columns when
 * it sits in a staggered grid.
 */
package com.qihoo.mall.home.channel.fixable.thematic

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Image
import com.qihoo.mall.home.channel.fixable.Product
import com.qihoo.mall.home.channel.fixable.ThematicConfig
import com.qihoo.mall.uikit.widget.recycler.holder.BaseViewHolder

class ThematicViewHolder(private val view: View) : BaseViewHolder(view) {
    private val background: ImageView = view.findViewById(R.id.commendThematicBackground)
    private val cardBackground: ConstraintLayout = view.findViewById(R.id.commendThematicCardBackground)
    private val titleImage: ImageView = view.findViewById(R.id.commendThematicTitleImage)
    private val productList: RecyclerView = view.findViewById(R.id.commendThematicProducts)
 
    /**
     * This pixel size is used as the top corner radius of the title image.
     */
    private val spacing: Int = view.context.resources.getDimensionPixelSize(R.dimen.spacing_5)
 
    private fun bindTitleImage(context: Context, image: Image?) {
        // The listener is removed and any pending load cancelled first. That way a config without
        // a title image leaves no stale picture or click target from a previous bind.
        ClickUtil.setSingleClickListener(titleImage, null)
        Glide.with(context).clear(titleImage)
        image ?: return
        Glide.with(context).load(image.image).diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.default_loading_product_image)
            .transform(RoundedCornersTransformation(spacing, spacing, 0, 0)).into(titleImage)
        // The listener captures this image's url. The 800 ms guard keeps a per-view time in
        // ClickUtil, and Checkable views bypass it.
        titleImage.setOnClickListener(object : View.OnClickListener {
 
            override fun onClick(view: View?) {
                val now = System.currentTimeMillis()
                // Ignore repeated clicks within 800 ms
                if (now - ClickUtil.getLastClickTime(titleImage) <= 800 && titleImage !is Checkable) return
                ClickUtil.setLastClickTime(titleImage, now)
 
                // A null url is sent to statistics as an empty string but passed to navigate
                // unchanged.
                ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(
                    context, "home_topical_banner",
                    hashMapOf("url" to (image.url ?: ""))
                )
 
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, image.url)
            }
        })
    }
 
    private fun bindBackground(context: Context, config: ThematicConfig) {
        // Both the color and the image are reset, so neither survives from a previous binding when
        // the new type differs or is unrecognized.
        background.setBackgroundColor(Color.TRANSPARENT)
        Glide.with(context).clear(background)
        // Only "img" and "color" draw anything. Any other value, including null, leaves the
        // background transparent.
        when (config.backgroundType) {
            "img" -> {
                Glide.with(context).load(config.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(background)
            }
            "color" -> config.backgroundColor?.let { ColorUtils.parseColorOrNull(it) }
                ?.let(background::setBackgroundColor)
        }
    }
 
    /**
     * A fresh layout manager and adapter are created on every bind, so the grid always reflects
     * the current list. Nested scrolling is off, so the inner grid does not take part in the outer
     * list's scrolling.
     */
    private fun bindProducts(context: Context, list: List<Product>?) {
        productList.apply {
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(context, 3)
            adapter = ThematicProductAdapter(context, list)
            // Up to six cell views that leave the screen are held for reuse before going to the
            // shared pool.
            setItemViewCacheSize(6)
        }
    }
 
    private fun bindCardBackground(context: Context, config: ThematicConfig) {
        // A null or unparseable card color falls back to the white drawable resource.
        val color = if (config.cardBackground != null) {
            ColorUtils.parseColorOrNull(config.cardBackground)
        } else {
            null
        }
        if (color != null) {
            // The same radius goes on all four corners. The eight values are x,y pairs for
            // top-left, top-right, bottom-right and bottom-left.
            val cornerSize = context.resources.getDimensionPixelSize(R.dimen.spacing_5) * 1f
            val cornerRadii = floatArrayOf(
                cornerSize, cornerSize,
                cornerSize, cornerSize,
                cornerSize, cornerSize,
                cornerSize, cornerSize
            )
            val background = GradientDrawable().apply {
                setCornerRadii(cornerRadii)
                setColor(color)
            }
            // A new drawable is built on each bind and replaces any earlier background.
            cardBackground.background = background
        } else {
            cardBackground.setBackgroundResource(R.drawable.home_commend_white_background)
        }
    }
 
    override fun setup() {
        super.setup()
        val lp = view.layoutParams
        // Only params from a StaggeredGridLayoutManager get full span. Other layout params are
        // left untouched.
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.setFullSpan(true)
        }
    }
 
    override fun bind(context: Context, data: Any) {
        // Data that is not a ThematicConfig is ignored, leaving the views as an earlier bind set
        // them.
        val config = data as? ThematicConfig
        config ?: return
 
        bindBackground(context, config)
        bindCardBackground(context, config)
        bindTitleImage(context, config.titleImage)
        bindProducts(context, config.products)
    }
}
