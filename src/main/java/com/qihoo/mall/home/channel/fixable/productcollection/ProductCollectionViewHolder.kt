/*
 * Renders one home-feed card for a product collection: a background, a titled three-column main
 * grid, optional left and right two-column grids, and a rotating news ticker. bind casts the data
 * to ProductCollectionConfig and fills each section in turn, ending with bindNewses, which stores
 * the news list and starts a Timer. The Timer fires every 5 seconds on its own thread and posts
 * message 1 to a Handler whose callback is this holder, so showNextNews advances newsIndex and
 * sets the switcher text on the Handler's thread. Clicks on a ticker line read the same newsIndex
 * to log and open the shown item's url, and onDetached stops the timer.
 */
package com.qihoo.mall.home.channel.fixable.productcollection

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Message
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.frame.utils.util.ColorUtils.parseColorOrNull
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.ProductCollectionConfig
import com.qihoo.mall.home.channel.fixable.ProductCollectionLeftConfig
import com.qihoo.mall.home.channel.fixable.ProductCollectionNews
import com.qihoo.mall.home.channel.fixable.ProductCollectionRightConfig
import com.qihoo.mall.uikit.widget.recycler.base.BaseRecyclerViewHolder
import java.util.Timer
import java.util.TimerTask

/**
 * Also acts as the Handler.Callback for its own handler, so ticker messages arrive in
 * handleMessage.
 */
class ProductCollectionViewHolder(private val view: View) : BaseRecyclerViewHolder(view),Handler.Callback {

    /**
     * News items for the ticker, replaced on each bind and read by the timer thread, to decide
     * whether to post, and by showNextNews and getNewsUrl.
     */
    private var newses: List<ProductCollectionNews>? = null
    private val backgroundImage: ImageView = view.findViewById(R.id.commendProductCollectionBackground)
    private val cardBackground: LinearLayout = view.findViewById(R.id.commendProductCollectionCardBackground)
    private val mainTitleLayout: LinearLayout = view.findViewById(R.id.commendProductCollectionMainTitleLayout)
    private val more: TextView = view.findViewById(R.id.commendProductCollectionMore)
    private val mainTitle: TextView = view.findViewById(R.id.commendProductCollectionMainTitle)
    private val mainSubtitle: TextView = view.findViewById(R.id.commendProductCollectionMainSubtitle)
    private val mainRecycler: RecyclerView = view.findViewById(R.id.commendMainProductCollection)
    private val leftTitle: TextView = view.findViewById(R.id.commendProductCollectionLeftTitle)
    private val leftSubtitle: TextView = view.findViewById(R.id.commendProductCollectionLeftSubtitle)
    private val leftRecycler: RecyclerView = view.findViewById(R.id.commendLeftProductCollection)
    private val rightTitle: TextView = view.findViewById(R.id.commendProductCollectionRightTitle)
    private val rightSubtitle: TextView = view.findViewById(R.id.commendProductCollectionRightSubtitle)
    private val rightRecycler: RecyclerView = view.findViewById(R.id.commendRightProductCollection)
    private val newsSwitcher: TextSwitcher = view.findViewById(R.id.commendProductCollectionNewsSwitcher)

    init {
        // Opting out of recycling keeps this holder, with its running timer and ticker state, tied
        // to one adapter item instead of being rebound to another position.
        setIsRecyclable(false)
        // ViewSwitcher asks the factory for both of its child views when the factory is set, so
        // each of the two TextViews gets its own click listener; both resolve the url through
        // getNewsUrl at click time, so a tap opens whichever item newsIndex points to then.
        newsSwitcher.setFactory {
            val view = LayoutInflater.from(newsSwitcher.context)
                .inflate(R.layout.home_commend_product_collection_news_item_layout, newsSwitcher, false) as TextView
            view.setOnClickListener {
                // Ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - view.lastClickTime > 800 || view is Checkable) {
                    view.lastClickTime = currentTimeMillis
                    val map = hashMapOf<String, String>().apply {
                        put("url", getNewsUrl() ?: "")
                    }
                    // Uses the holder's root view context rather than the inflated ticker line's.
                    val holderContext = this@ProductCollectionViewHolder.view.context
                    ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(holderContext, "home_news", map)
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(this@ProductCollectionViewHolder.view.context, getNewsUrl())
                }
            }
            view
        }
    }

    override fun onAttached() {
        super.onAttached()
        val layoutParams = view.layoutParams
        // Only a staggered grid has per-item span settings; under any other layout manager the
        // card keeps its default params.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
        }
    }

    /**
     * Data that is not a ProductCollectionConfig leaves the card unchanged. Left and right
     * sections are bound only when present, so a null section keeps what its views already show.
     * bindNewses runs last and restarts the ticker from index 0.
     */
    override fun bind(context: Context, data: Any) {
        val config = data as? ProductCollectionConfig
        config?.let {
            bindBackground(context, config)
            bindCardBackground(context, config)
            bindMain(context, config)
            config.left?.let {
                bindLeft(context, it)
            }
            config.right?.let {
                bindRight(context, it)
            }
            bindNewses(config)
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Cancels the timer and drops queued ticks so nothing updates the switcher while detached;
        // only a later bind starts it again.
        stopTimer()
    }

    private fun bindBackground(context: Context, config: ProductCollectionConfig) {
        // Reset first so an unknown backgroundType, a null color or a color parseColorOrNull
        // rejects all end with a transparent background rather than the previous one.
        backgroundImage.setBackgroundColor(Color.TRANSPARENT)
        when(config.backgroundType) {
            "color" -> {
                config.backgroundColor?.let { color ->
                    val colorInt = parseColorOrNull(color)
                    colorInt?.let {
                        backgroundImage.setBackgroundColor(colorInt)
                    }
                }
            }
            "img" -> {
                // For "img" the image goes into the ImageView's content over the transparent
                // background; DATA caches the downloaded source rather than transformed results.
                Glide.with(context)
                    .load(config.backgroundImage)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(backgroundImage)
            }
        }
    }

    private fun bindLeft(context: Context, config: ProductCollectionLeftConfig) {
        // A title shows only when it has non-blank text and showTitle is exactly true; a null flag
        // hides it like false. The same rule holds for every title and subtitle here.
        if (config.title.isNullOrBlank() || config.showTitle != true) {
            leftTitle.visibility = View.GONE
        } else {
            leftTitle.visibility = View.VISIBLE
            leftTitle.text = config.title
        }
        if (config.subtitle.isNullOrBlank() || config.showSubtitle != true) {
            leftSubtitle.visibility = View.GONE
        } else {
            leftSubtitle.visibility = View.VISIBLE
            leftSubtitle.text = config.subtitle
        }
        // Nested scrolling is off so the grid moves with the outer feed; two columns, and the view
        // cache holds one row.
        leftRecycler.isNestedScrollingEnabled = false
        leftRecycler.layoutManager = GridLayoutManager(context, 2)
        // A new adapter is set on every bind with this config's products.
        leftRecycler.adapter = LeftProductAdapter(context, config.products)
        leftRecycler.setItemViewCacheSize(2)
    }

    /**
     * Same visibility and grid setup as bindLeft, with the right section's views and adapter.
     */
    private fun bindRight(context: Context, config: ProductCollectionRightConfig) {
        if (config.title.isNullOrBlank() || config.showTitle != true) {
            rightTitle.visibility = View.GONE
        } else {
            rightTitle.visibility = View.VISIBLE
            rightTitle.text = config.title
        }
        if (config.subtitle.isNullOrBlank() || config.showSubtitle != true) {
            rightSubtitle.visibility = View.GONE
        } else {
            rightSubtitle.visibility = View.VISIBLE
            rightSubtitle.text = config.subtitle
        }
        rightRecycler.isNestedScrollingEnabled = false
        rightRecycler.layoutManager = GridLayoutManager(context, 2)
        rightRecycler.adapter = RightProductAdapter(context, config.products)
        rightRecycler.setItemViewCacheSize(2)
    }

    private fun bindNewses(config: ProductCollectionConfig) {
        newses = config.newses
        startTimer()
    }

    private fun bindCardBackground(context: Context, config: ProductCollectionConfig) {
        // A null or unparseable cardBackground falls through to the white drawable resource.
        val cardBackgroundColor = config.cardBackground?.let { parseColorOrNull(it) }
        cardBackgroundColor?.let { color ->
            val radius = context.resources.getDimensionPixelSize(R.dimen.spacing_5) * 1f
            // GradientDrawable takes an x and y radius for each of four corners, hence eight equal
            // values; if spacing_5 resolved to 10 px, every corner would round by 10 px.
            val radiusArray = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            cardBackground.background = GradientDrawable().apply {
                cornerRadii = radiusArray
                setColor(color)
            }
        } ?: run {
            cardBackground.setBackgroundResource(R.drawable.home_commend_white_background)
        }
    }

    private fun bindMain(context: Context, config: ProductCollectionConfig) {
        // The title row is clickable only when more has text; otherwise the more label is hidden
        // and setSingleClickListener gets null.
        if ( config.more.isNullOrBlank()) {
            more.visibility = View.GONE
            mainTitleLayout.setSingleClickListener(null)
        } else {
            more.visibility = View.VISIBLE
            mainTitleLayout.setOnClickListener {
                // Ignore repeated clicks within 800 ms
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - mainTitleLayout.lastClickTime > 800 || mainTitleLayout is Checkable) {
                    mainTitleLayout.lastClickTime = currentTimeMillis
                    // Captures this bind's config.more, so a click logs home_recommend_title with
                    // that url and then opens it through IRedirect.
                    val map = hashMapOf<String, String?>().apply {
                        put("url", config.more)
                    }
                    ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context,"home_recommend_title", map)
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, config.more)
                }
            }
        }
        if (config.title.isNullOrBlank() || config.showTitle != true) {
            mainTitle.visibility = View.GONE
        } else {
            mainTitle.visibility = View.VISIBLE
            mainTitle.text = config.title
        }
        if (config.subtitle.isNullOrBlank() || config.showSubtitle != true) {
            mainSubtitle.visibility = View.GONE
        } else {
            mainSubtitle.visibility = View.VISIBLE
            mainSubtitle.text = config.subtitle
        }
        mainRecycler.isNestedScrollingEnabled = false
        // Three columns, with a cache of 3 views, one row.
        mainRecycler.layoutManager = GridLayoutManager(context, 3)
        mainRecycler.adapter = MainProductAdapter(context, config.main)
        mainRecycler.setItemViewCacheSize(3)
    }

    /**
     * Returns true for every message so the Handler does nothing further; only what == 1, the
     * ticker tick, advances the news.
     */
    override fun handleMessage(msg: Message?): Boolean {
        if (msg?.what == 1) {
            showNextNews()
        }
        return true
    }

    private var newsIndex = 0
    /**
     * Handler(this) binds to the Looper of the thread constructing the holder, which is where
     * showNextNews then runs.
     */
    private val handler = Handler(this)
    private var timer : Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Resolved once: red for the tag prefix, gray for the news text.
     */
    private val redColor = ContextCompat.getColor(view.context, R.color.red22)
    private val grayColor = ContextCompat.getColor(view.context, R.color.black24_alpha90)

    /**
     * Points at the item last shown by showNextNews; null when the list is null or the index is
     * out of range.
     */
    private fun getNewsUrl(): String? {
        val url = newses?.getOrNull(newsIndex)?.url
        return url
    }

    // Posts a message every 5 seconds to rotate the news ticker
    private fun startTimer() {
        // Stopping first keeps a rebind from leaving a second timer running. A cancelled Timer
        // cannot be scheduled again, hence a new Timer each time.
        stopTimer()
        newsIndex = 0
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread and only posts when there is news; with a null or empty
                // list it still fires every 5 s but sends nothing.
                if (newses != null && !newses!!.isEmpty()) {
                    val message = handler.obtainMessage(1)
                    handler.sendMessage(message)
                }
            }
        }
        // Delay 0 makes the first tick fire right away, then every 5000 ms.
        timer?.schedule(timerTask, 0, 5000)
    }

    private fun stopTimer() {
        // Removing pending what = 1 messages keeps ticks already posted from showing after the
        // stop.
        handler.removeMessages(1)
        timer?.cancel()
        timerTask?.cancel()
    }

    private fun showNextNews() {
        newses?.takeIf { it.isNotEmpty() }?.let {
            val list = it
            // Wraps to the start: with 3 items an index of 2 becomes 3, exceeds size - 1 = 2 and
            // resets to 0; with 1 item it stays 0.
            newsIndex++
            if (newsIndex > list.size - 1) {
                newsIndex = 0
            }
            val news = list[newsIndex]
            // The tag is wrapped in full-width brackets, e.g. tag "hot" and news "sale" give
            // "【hot】sale".
            val prefix = "【${news.tag}】"
            val showText = "$prefix${news.news}"
            val span: android.text.Spannable = android.text.SpannableStringBuilder(showText)

            (span as android.text.SpannableStringBuilder).setSpan(ForegroundColorSpan(redColor), 0, prefix.length, 33)
            // For "【hot】sale" the prefix has length 5, so red covers [0, 5) and gray covers [5,
            // 9).
            span.setSpan(ForegroundColorSpan(grayColor), prefix.length, span.length, 33)
            newsSwitcher.setText(span)
        }
    }
}
