/*
 * Builds the home screen from a config that the presenter loads and that arrives as a sticky
 * ConfigHolder event: page background, logo, rotating search hot words and a ViewPager of channel
 * pages. The header comes in two variants, float and solid, each with its own logo, search
 * switcher and tab strip; tab listeners and onPageSelected keep both strips and the pager on the
 * same index. HeaderColorEvent and FloatPair events restyle the solid header and set each
 * variant's alpha and visibility. A Timer posts what=1 messages to a Handler, which advances the
 * hot word on the Handler's thread. attachView must run before events arrive, since it registers
 * on EventBus, and releaseView undoes it.
 */
package com.qihoo.mall.home

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ColorUtils
import com.qihoo.frame.utils.util.UniqueId
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.home.channel.fixable.ChannelFragment
import com.qihoo.mall.home.channel.fixed.CategoryFragment
import com.qihoo.mall.home.layout.ConfigHolder
import com.qihoo.mall.home.layout.FloatPair
import com.qihoo.mall.home.layout.HeaderColorEvent
import kotlinx.android.synthetic.main.home_fragment_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class HomeFragment : CommonFragment(), Handler.Callback, ViewPager.OnPageChangeListener {

    companion object {
        fun newInstance() = HomeFragment()
    }

    private val presenter = HomePresenter(this)

    private var visible = false

    private var channelAdapter: TabPagerAdapter? = null
    /**
     * Kept false while applyChannels rebuilds the strips, because removeAllTabs and addTab fire
     * selection callbacks that would otherwise move the pager.
     */
    private val tabClickEnabled: AtomicBoolean = AtomicBoolean(false)

    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment;
     * handleMessage then runs there, and that is where the switchers are touched.
     */
    private var handler = Handler(this)
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    override fun getStatisticsPageName(): String? = "home"

    private var hotWords: List<HotWord>? = null
    /**
     * Index into hotWords of the word now shown; it is not reset when a new list arrives, so reads
     * use getOrNull and showNextHotWord wraps it.
     */
    private var hotWordIndex = 0

    private var pendingPage = -1

    override fun getLayoutResId() = R.layout.home_fragment_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isStatusBarRequired() = true

    override fun hasStatusBarTint() = visible

    override fun getPresenter(): BasePresenter<*, *>? = presenter

    /**
     * onConfigLoaded is a sticky subscriber, so a ConfigHolder posted before attachView registers
     * is still delivered on registration.
     */
    override fun initialize() {
        super.initialize()
        presenter.loadConfig(context)
    }

    /**
     * Rotation stops first so no queued tick updates the switchers after the views are released;
     * tabs are cleared and the adapter notified before unregistering.
     */
    override fun releaseView() {
        stopHotWordRotation()
        channelAdapter?.clearTabs()
        channelAdapter?.notifyDataSetChanged()
        EventBus.getDefault().unregister(this)
    }

    override fun attachView() {
        super.attachView()
        hideActionBar()

        // Child pages live in childFragmentManager; context!! throws if the fragment is not
        // attached.
        channelAdapter = TabPagerAdapter(context!!, childFragmentManager)
        homeViewPager.adapter = channelAdapter
        // Keeps up to five pages on each side of the current one alive, so their fragments are not
        // rebuilt on short swipes.
        homeViewPager.offscreenPageLimit = 5
        homeViewPager.addOnPageChangeListener(this)

        // A TextSwitcher alternates between two views from this factory, so both get the same
        // colour, single line and end ellipsis; setText in showNextHotWord needs them.
        homeHeaderSearchTextSwitcherFloat.setFactory(object : ViewSwitcher.ViewFactory {
            override fun makeView(): TextView {
                return TextView(homeHeaderSearchTextSwitcherFloat.context).apply {
                    setTextColor(ContextCompat.getColor(this@HomeFragment.context!!, R.color.grey6))
                    gravity = Gravity.CENTER_VERTICAL
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
        })
        homeHeaderSearchTextSwitcherSolid.setFactory(object : ViewSwitcher.ViewFactory {
            override fun makeView(): TextView {
                return TextView(homeHeaderSearchTextSwitcherSolid.context).apply {
                    setTextColor(ContextCompat.getColor(this@HomeFragment.context!!, R.color.grey6))
                    gravity = Gravity.CENTER_VERTICAL
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                }
            }
        })
        // Text clicks open the search page with the current hot word as placeholder; icon clicks
        // search or redirect at once.
        homeHeaderSearchTextSwitcherFloat.setOnClickListener(SearchTextClickListener(homeHeaderSearchTextSwitcherFloat, this))
        homeHeaderSearchIconFloat.setOnClickListener(SearchIconClickListener(homeHeaderSearchIconFloat, this))
        homeHeaderSearchTextSwitcherSolid.setOnClickListener(SolidSearchTextClickListener(homeHeaderSearchTextSwitcherSolid, this))
        homeHeaderSearchIconSolid.setOnClickListener(SolidSearchIconClickListener(homeHeaderSearchIconSolid, this))

        homeHeaderTabsFloat.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // A user pick on the float strip selects the same index on the solid strip. That fires
            // the solid listener, whose select() on the already selected float tab only counts as
            // a reselect, so the mirroring stops after one round.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!tabClickEnabled.get()) {
                    return
                }
                // The tag is the channel index set in addFloatTab; tabs without an Int tag are
                // ignored.
                val index = tab?.tag as? Int
                if (index != null) {
                    homeHeaderTabsSolid.getTabAt(index)?.select()
                    homeViewPager.setCurrentItem(index, true)
                }
            }
        })
        homeHeaderTabsSolid.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!tabClickEnabled.get()) {
                    return
                }
                val index = tab?.tag as? Int
                if (index != null) {
                    homeHeaderTabsFloat.getTabAt(index)?.select()
                    homeViewPager.setCurrentItem(index, true)
                }
            }
        })

        // Registered last so the sticky ConfigHolder is applied to views and an adapter that
        // already exist.
        EventBus.getDefault().register(this)
    }

    /**
     * Debounced: a click counts only if more than delay ms passed since the last time ClickUtil
     * recorded for this view, or the view is Checkable. With delay 800, clicks at t=1000 and
     * t=1500 open config.url once.
     */
    private class LogoFloatClickListener(private val view: View,
                                         private val delay: Long,
                                         private val config: LogoConfig,
                                         private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val lastTime = System.currentTimeMillis()
            val delta = lastTime - ClickUtil.getLastClickTime(view)
            if (delta > delay || view is Checkable) {
                ClickUtil.setLastClickTime(view, lastTime)
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(fragment.context!!, config.url)
            }
        }
    }

    /**
     * After the 800 ms debounce, it ends the "home_search" statistics page and opens
     * /search/search with the current hot word text and URL as placeholder extras.
     */
    private class SearchTextClickListener(private val view: TextSwitcher, private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val lastTime = System.currentTimeMillis()
            val delta = lastTime - ClickUtil.getLastClickTime(view)
            if (delta > 800L || view is Checkable) {
                ClickUtil.setLastClickTime(view, lastTime)
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(fragment.context, "home_search")
                ARouter.getInstance().build("/search/search")
                        .withString("place_holder", fragment.currentHotWordText())
                        .withString("place_holder_url", fragment.currentHotWordUrl())
                        .navigation(fragment.context)
            }
        }
    }

    /**
     * If the current hot word has a non-blank URL it redirects there; otherwise it searches for
     * the word's text, which is "" when there is no word.
     */
    private class SearchIconClickListener(private val view: ImageView, private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val lastTime = System.currentTimeMillis()
            val delta = lastTime - ClickUtil.getLastClickTime(view)
            if (delta > 800L || view is Checkable) {
                ClickUtil.setLastClickTime(view, lastTime)
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(fragment.context, "home_search")
                val url = fragment.currentHotWordUrl()
                if (url.isNullOrBlank()) {
                    ARouter.getInstance().build("/search/search").withString("key_word", fragment.currentHotWordText()).navigation(fragment.context)
                } else {
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(fragment.context!!, url)
                }
            }
        }
    }

    /**
     * Solid-header twin of LogoFloatClickListener, with the same debounce and target URL.
     */
    private class LogoSolidClickListener(private val view: View,
                                         private val delay: Long,
                                         private val config: LogoConfig,
                                         private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val lastTime = System.currentTimeMillis()
            val delta = lastTime - ClickUtil.getLastClickTime(view)
            if (delta > delay || view is Checkable) {
                ClickUtil.setLastClickTime(view, lastTime)
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(fragment.context!!, config.url)
            }
        }
    }

    /**
     * Solid-header twin of SearchTextClickListener.
     */
    private class SolidSearchTextClickListener(private val view: TextSwitcher, private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val lastTime = System.currentTimeMillis()
            val delta = lastTime - ClickUtil.getLastClickTime(view)
            if (delta > 800L || view is Checkable) {
                ClickUtil.setLastClickTime(view, lastTime)
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(fragment.context, "home_search")
                ARouter.getInstance().build("/search/search")
                        .withString("place_holder", fragment.currentHotWordText())
                        .withString("place_holder_url", fragment.currentHotWordUrl())
                        .navigation(fragment.context)
            }
        }
    }

    /**
     * Solid-header twin of SearchIconClickListener.
     */
    private class SolidSearchIconClickListener(private val view: ImageView, private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val lastTime = System.currentTimeMillis()
            val delta = lastTime - ClickUtil.getLastClickTime(view)
            if (delta > 800L || view is Checkable) {
                ClickUtil.setLastClickTime(view, lastTime)
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(fragment.context, "home_search")
                val url = fragment.currentHotWordUrl()
                if (url.isNullOrBlank()) {
                    ARouter.getInstance().build("/search/search").withString("key_word", fragment.currentHotWordText()).navigation(fragment.context)
                } else {
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(fragment.context!!, url)
                }
            }
        }
    }

    /**
     * Advances, then shows, so with three words and index 0 the first tick shows index 1, then 2,
     * then 0. The list must be non-empty, which applyHotWords and the timer task check before
     * ticks are sent.
     */
    private fun showNextHotWord() {
        hotWords?.let {
            hotWordIndex += 1
            // Also pulls back an index left beyond the end by a previous, longer list.
            if (hotWordIndex > it.size - 1) {
                hotWordIndex = 0
            }
            val word = it[hotWordIndex]
            homeHeaderSearchTextSwitcherFloat.setText(word.text)
            homeHeaderSearchTextSwitcherSolid.setText(word.text)
        }
    }

    /**
     * "" when there is no list or the index is out of range.
     */
    private fun currentHotWordText(): String = hotWords?.getOrNull(hotWordIndex)?.text ?: ""

    private fun currentHotWordUrl(): String? = hotWords?.getOrNull(hotWordIndex)?.url

    /**
     * The tag carries the channel index so the selection listeners can map a tab to its pager
     * position.
     */
    private fun addFloatTab(index: Int, text: String) {
        val tab = HomeFloatTab(context!!)
        tab.setText(text)
        homeHeaderTabsFloat.newTab().setCustomView(tab).let {
            it.tag = index
            homeHeaderTabsFloat.addTab(it)
        }
    }

    private fun addSolidTab(index: Int, text: String) {
        val tab = HomeSolidTab(context!!)
        tab.setText(text)
        homeHeaderTabsSolid.newTab().setCustomView(tab).let {
            it.tag = index
            homeHeaderTabsSolid.addTab(it)
        }
    }

    /**
     * A missing or unparsable colour leaves the current background as it is.
     */
    private fun applyPage(config: PageConfig?) {
        val color = config?.color?.let { ColorUtils.parseColorOrNull(it) }
        if (color != null) {
            homeBackground.setBackgroundColor(color)
        }
    }

    /**
     * With a null config the logos keep their layout defaults and get no click listener; a failed
     * load falls back to the bundled drawable.
     */
    private fun applyLogo(config: LogoConfig?) {
        if (config != null) {
            homeHeaderIconFloat.run {
                Glide.with(this).load(config.floatIcon).placeholder(R.drawable.home_header_logo_float).error(R.drawable.home_header_logo_float).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().into(this)
                setOnClickListener(LogoFloatClickListener(this, 800L, config, this@HomeFragment))
            }
            homeHeaderIconSolid.run {
                Glide.with(this).load(config.solidIcon).placeholder(R.drawable.home_header_logo_solid).error(R.drawable.home_header_logo_solid).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().into(this)
                setOnClickListener(LogoSolidClickListener(this, 800L, config, this@HomeFragment))
            }
        }
    }

    /**
     * Stops the old rotation first; a null config leaves the previous hotWords in place but does
     * not restart rotation.
     */
    private fun applyHotWords(config: HotWordsConfig?) {
        stopHotWordRotation()
        if (config != null) {
            hotWords = config.words
            if (hotWords?.isNotEmpty() == true) {
                startHotWordRotation()
            }
        }
    }

    private fun applyChannels(list: List<Channel>) {
        tabClickEnabled.set(false)

        channelAdapter?.clearTabs()
        homeHeaderTabsFloat.removeAllTabs()
        homeHeaderTabsSolid.removeAllTabs()

        var index = 0

        for (channel in list) {
            // Unknown types are skipped and do not use up an index, so tab tags stay equal to
            // adapter positions: types new, x, old give tabs 0 and 1.
            val clazz: String = when (channel.type) {
                "new" -> ChannelFragment::class.java.name
                "old" -> CategoryFragment::class.java.name
                else -> null
            } ?: continue
            // Both kinds get the background and title keys and "float"; "new" pages take config
            // and feed, "old" pages get config under "url".
            val args = Bundle().apply {
                putString("type", channel.backgroundType)
                putString("color", channel.backgroundColor)
                putString("image", channel.backgroundImage)
                putString("titleColor", channel.titleColor)
                when (channel.type) {
                    "new" -> {
                        putString("config", channel.config)
                        putString("feed", channel.feed)
                        putParcelable("float", channel.float)
                    }
                    "old" -> {
                        putString("url", channel.config)
                        putParcelable("float", channel.float)
                    }
                }
            }
            val title = channel.title ?: ""
            val prefix = if (channel.type == "new") "FixableFragment" else "FixedFragment"
            // Each page is added under a key built from a type prefix and UniqueId.next().
            channelAdapter?.addTab("$prefix:${UniqueId.next()}", title, clazz, args)
            addFloatTab(index, title)
            addSolidTab(index, title)
            index++
        }
        // The adapter is notified once, after every page is added; tab clicks are then enabled
        // again.
        channelAdapter?.notifyDataSetChanged()
        tabClickEnabled.set(true)
    }

    // Posts a message every 10 seconds to switch to the next hot word
    private fun startHotWordRotation() {
        // Cancels any running timer so two never post ticks at once.
        stopHotWordRotation()
        timer = Timer()
        timerTask = object : TimerTask() {
            // Runs on the Timer thread, so it only posts a message and leaves the view change to
            // handleMessage.
            override fun run() {
                if (hotWords.isNullOrEmpty()) {
                    return
                }
                val message = handler.obtainMessage(1)
                handler.sendMessage(message)
            }
        }
        // Zero delay makes the first switch happen at once; after that, every 10000 ms.
        timer?.schedule(timerTask, 0L, 10000L)
    }

    private fun stopHotWordRotation() {
        // Drops queued ticks as well as cancelling the timer, so no stale word appears after a new
        // list is set.
        handler.removeMessages(1)
        timer?.cancel()
        timerTask?.cancel()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Swipes reach this as well as tab picks, so both strips are synced here and a "home_channel"
     * event is logged with the page title ("null" when there is no adapter).
     */
    override fun onPageSelected(position: Int) {
        homeHeaderTabsSolid.getTabAt(position)?.select()
        homeHeaderTabsFloat.getTabAt(position)?.select()
        val params = HashMap<String, String>().apply {
            put("channel_name", "${channelAdapter?.getPageTitle(position)}")
        }
        ARouter.getInstance().navigation(IStatistics::class.java).onEventWithParams(context, "home_channel", params)
    }

    /**
     * pendingPage holds the page a drag started from: only the first DRAGGING state sets it, and
     * IDLE clears it to -1.
     */
    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_IDLE -> {
                pendingPage = -1
            }
            ViewPager.SCROLL_STATE_SETTLING -> {
            }
            ViewPager.SCROLL_STATE_DRAGGING -> {
                if (pendingPage == -1) {
                    pendingPage = homeViewPager.currentItem
                }
            }
        }
    }

    /**
     * Only what=1 does anything; every message is reported as handled.
     */
    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            1 -> showNextHotWord()
            else -> {
            }
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeHeaderColor(event: HeaderColorEvent) {
        // The background colour is set first and stays, white if unparsable, while an "img"
        // background loads and then replaces it.
        homeHeaderLayoutSolidBackground.run {
            setBackgroundColor(event.backgroundColor?.let { ColorUtils.parseColorOrNull(it) } ?: Color.WHITE)
            if (event.backgroundType == "img") {
                Glide.with(this@HomeFragment.context!!).asDrawable().load(event.backgroundImage).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        homeHeaderLayoutSolidBackground.background = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }
        }
        // Falls back to black23 when titleColor cannot be parsed; only HomeSolidTab views on the
        // solid strip are recoloured.
        val textColor = ColorUtils.parseColorOrNull(event.titleColor) ?: ContextCompat.getColor(context!!, R.color.black23)
        for (i in 0 until homeHeaderTabsSolid.tabCount) {
            val tab = homeHeaderTabsSolid.getTabAt(i)?.customView
            if (tab is HomeSolidTab) {
                tab.setTextColor(textColor)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeHeaderState(event: FloatPair) {
        // width is used as the float header alpha and height as the solid header alpha. A value of
        // 0.4 shows the header at 40%, and 0 makes it INVISIBLE, which keeps its space but takes
        // no clicks.
        homeHeaderLayoutFloat.alpha = event.width
        if (event.width > 0f) {
            homeHeaderLayoutFloat.visibility = View.VISIBLE
        } else {
            homeHeaderLayoutFloat.visibility = View.INVISIBLE
        }

        homeHeaderLayoutSolid.alpha = event.height
        if (event.height > 0f) {
            homeHeaderLayoutSolid.visibility = View.VISIBLE
        } else {
            homeHeaderLayoutSolid.visibility = View.INVISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onConfigLoaded(event: ConfigHolder) {
        // Removed once handled so a later register does not apply the same config again.
        EventBus.getDefault().removeStickyEvent(event)

        val config = event.config
        // Page, logo and hot words are applied even when channels are missing; only a null config
        // or an empty channel list shows the network error.
        if (config != null) {
            applyPage(config.page)
            applyLogo(config.logo)
            applyHotWords(config.hotWords)
            val channels = config.channels?.channels
            if (!channels.isNullOrEmpty()) {
                applyChannels(channels!!)
                finishLoadingData()
            } else {
                showNetworkError()
            }
        } else {
            showNetworkError()
        }
    }

}
