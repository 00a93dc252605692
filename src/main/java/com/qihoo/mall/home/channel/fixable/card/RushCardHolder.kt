/*
 * Binds a RushConfig to a home card: a background colour or image, a rounded card background, the
 * visibility of the "more" link, info text, a countdown, and a nested list of rush products backed
 * by RushAdapter. bind calls the helpers in a fixed order, and the info, countdown and list are
 * bound only when config.rush is present. When the countdown reports state 2, the holder posts an
 * ItemId built from getCardId() on the default EventBus. Once attached, the card spans the full
 * width of a staggered grid, and its timer is cancelled on detach.
 */
package com.qihoo.mall.home.channel.fixable.card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.ui.countdown.CountDownTimerView
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.Rush
import com.qihoo.mall.home.channel.fixable.RushConfig
import com.qihoo.mall.home.channel.fixable.model.ItemId
import com.qihoo.mall.uikit.widget.recycler.holder.BaseHolder
import org.greenrobot.eventbus.EventBus

class RushCardHolder(private val rootView: View) : BaseHolder(rootView) {
    private val backgroundImage = rootView.findViewById<ImageView>(R.id.commendRushBackground)
    private val cardBackground = rootView.findViewById<LinearLayout>(R.id.commendRushCardBackground)
    private val titleImage = rootView.findViewById<ImageView>(R.id.commendRushTitle)
    private val moreButton = rootView.findViewById<TextView>(R.id.commendRushMore)
    private val info = rootView.findViewById<TextView>(R.id.commendRushInfo)
    private val countDown = rootView.findViewById<CountDownTimerView>(R.id.commendRushCountDown)
    private val rushList = rootView.findViewById<RecyclerView>(R.id.commendRushes)

    init {
        // Marks the holder as non-recyclable, so RecyclerView does not return it to the shared
        // pool for reuse at other positions.
        setIsRecyclable(false)
    }

    private fun bindRushList(context: Context, rush: Rush) {
        // Each bind restarts the countdown from rush.remain and replaces the state listener.
        countDown.startCountDown(rush.remain)
        countDown.setOnCountDownStateChangeListener(object : CountDownTimerView.OnCountDownStateChangeListener {
            override fun onStateChanged(state: Int) {
                // Only state value 2 posts the event; every other state is ignored.
                if (state == 2) {
                    EventBus.getDefault().post(ItemId(getCardId()))
                }
            }
        })

        rushList.apply {
            isNestedScrollingEnabled = false
            // The nested product list scrolls horizontally and does not take part in nested
            // scrolling with its parent.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // A new adapter is created on every bind, and a null product list gives zero items.
            adapter = RushAdapter(context, rush.products)
            setItemViewCacheSize(4)
        }
    }

    private fun bindBackground(context: Context, config: RushConfig) {
        // Resetting to transparent first means an unknown type, an unparsable colour or the "img"
        // case never keeps a colour from an earlier bind. For "img", Glide loads into the image
        // content while the background stays transparent.
        backgroundImage.setBackgroundColor(Color.TRANSPARENT)
        when (config.backgroundType) {
            "color" -> config.backgroundColor?.let { ColorUtils.parseColorOrNull(it) }?.let {
                backgroundImage.setBackgroundColor(it)
            }
            "img" -> Glide.with(context)
                .load(config.backgroundImage)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .into(backgroundImage)
        }
    }

    private fun bindCardBackground(context: Context, config: RushConfig) {
        // When cardBackground is absent or parsing yields null, the white drawable resource is
        // used instead.
        val backgroundColor = config.cardBackground?.let { ColorUtils.parseColorOrNull(it) }
        if (backgroundColor != null) {
            val radius = context.resources.getDimensionPixelSize(R.dimen.spacing_5) * 1f
            // GradientDrawable takes an x and y radius for each of the four corners, so eight
            // equal values round every corner alike. For example, if spacing_5 resolves to 10 px,
            // every corner gets a 10 px radius.
            val array = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            val gradient = GradientDrawable().apply {
                cornerRadii = array
                setColor(backgroundColor)
            }
            cardBackground.background = gradient
        } else {
            cardBackground.setBackgroundResource(R.drawable.home_commend_white_background)
        }
    }

    private fun bindInfo(text: String?) {
        // Null or blank text leaves whatever the info view already showed.
        if (text.isNullOrBlank().not()) info.text = text
    }

    private fun bindMore(context: Context, config: RushConfig) {
        config.more.also {
            // The more button is hidden when config.more is null or blank, and visible otherwise.
            moreButton.visibility =
                when (it.isNullOrBlank()) {
                    true -> View.GONE
                    else -> View.VISIBLE
                }
        }
        // The redirect listener is attached to titleImage; it navigates to config.more using an
        // 800 ms repeat-tap window.
        titleImage.setOnClickListener(RedirectClickListener(titleImage, 800, context, config))
    }

    override fun onAttached() {
        super.onAttached()
        rootView.layoutParams?.let {
            // Full span is set only when the LayoutParams come from a StaggeredGridLayoutManager;
            // other layouts are left unchanged.
            if (it is StaggeredGridLayoutManager.LayoutParams) {
                it.isFullSpan = true
            }
        }
    }

    override fun bind(context: Context, data: Any) {
        (data as? RushConfig)?.also {
            bindBackground(context, it)
            bindCardBackground(context, it)
            bindMore(context, it)
            it.rush?.let { rush ->
                bindInfo(rush.info)
                bindRushList(context, rush)
            }
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Stops the countdown when the card leaves the window, so it does not keep ticking or fire
        // the state listener while detached.
        countDown.cancelTimer()
    }

    private class RedirectClickListener(
        val target: View,
        val delay: Long,
        val context: Context,
        val config: RushConfig
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val lastClickTime = System.currentTimeMillis()
            // Ignore repeated clicks within the delay, except on checkable views
            if (lastClickTime - ClickUtil.getLastClickTime(target) > delay
                || target is Checkable
            ) {
                // The time is recorded first, so a second tap within 800 ms of an accepted one is
                // dropped; for example, taps at t=2000 and t=2700 give a gap of 700, which is not
                // greater than 800.
                ClickUtil.setLastClickTime(target, lastClickTime)
                // Routing goes through the IRedirect service with the raw config.more value, even
                // if it is null or blank.
                ARouter.getInstance().navigation(IRedirect::class.java)
                    .navigate(context, config.more)
            }
        }
    }
}
