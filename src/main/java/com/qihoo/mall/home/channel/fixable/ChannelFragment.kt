/*
 * Shows one home channel as a two-column staggered product feed with pull-to-refresh, a floating
 * image and a back-to-top button. onCreate reads the channel id and header styling from the
 * arguments. The presenter loads the data, and the results come back as EventBus events that each
 * handler filters by channelId: a sticky ChannelItem rebuilds the whole feed, and a ProductGroup
 * appends products to it. Scroll and refresh-header callbacks keep headerAlpha and toolbarAlpha up
 * to date and post them as FloatPair events. scrollEnabled is shared by the refresh header, the
 * layout manager and the alpha-reset methods.
 */
package com.qihoo.mall.home.channel.fixable

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ScreenUtils
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.ui.refresh.CustomRefreshHeader
import com.qihoo.mall.home.FloatView
import com.qihoo.mall.home.R
import com.qihoo.mall.home.channel.fixable.model.ChannelItem
import com.qihoo.mall.home.channel.fixable.model.ItemId
import com.qihoo.mall.home.channel.fixable.model.ProductGroup
import com.qihoo.mall.home.channel.fixable.model.ViewItem
import com.qihoo.mall.home.layout.FloatPair
import com.qihoo.mall.home.layout.HeaderColorEvent
import com.qihoo.mall.uikit.widget.recycler.holder.ReleasableViewHolder
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import kotlinx.android.synthetic.main.home_commend_fragment_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChannelFragment : CommonFragment() {

    /**
     * Set only inside the arguments block in onCreate; with no arguments, reading this lateinit in
     * attachView or in any event handler throws.
     */
    lateinit var channelId: String
    lateinit var feed: String
    lateinit var config: String
    private var enabled = false
    private lateinit var title: String
    private lateinit var backgroundType: String
    private lateinit var backgroundColor: String
    private lateinit var titleColor: String
    private lateinit var backgroundImage: String
    private var floatView: FloatView? = null
    private val presenter = ChannelPresenter(this)
    /**
     * Filled by ViewItem events for this channel and emptied in releaseView after each holder is
     * released.
     */
    private val releasableHolders = ArrayList<ReleasableViewHolder>()
    private lateinit var adapter: HomeFeedAdapter
    private lateinit var layoutManager: StaggeredGridLayoutManager
    /**
     * On the scroll path the two alphas always sum to 1; both are posted together as
     * FloatPair(headerAlpha, toolbarAlpha).
     */
    private var headerAlpha = 1.0f
    private var toolbarAlpha = 0.0f
    /**
     * True between resumeView and pauseView; it gates posts from onPulling and is passed, negated,
     * to presenter.load on refresh events.
     */
    private var resumed = false
    /**
     * Read by the layout manager's canScrollVertically, so setting it false freezes vertical
     * scrolling. It also stops showNetworkError and finishLoadingData from overwriting the alphas.
     */
    private var scrollEnabled = true
    /**
     * A snapshot taken only in updateProducts; products appended later through onFeedProducts do
     * not change it.
     */
    private var itemCount = 0

    private fun requestPermissions() {
        requestPermission(1002,
            arrayOf(
                PermissionConstants.readExternalStoragePermission,
                PermissionConstants.writeExternalStoragePermission
            ),
            object : PermissionCallback {
                override fun onPermissionGranted(requestCode: Int, perms: Array<String>) {
                    toastShort("您拒绝了相关权限，可能导致APP某些功能无法正常使用，请在设置->应用管理->示例应用->权限中允许相关权限")
                }

                override fun onPermissionDenied(requestCode: Int, permanentlyDenied: Boolean, perms: Array<String>) {
                }

            })
    }

    /**
     * Hides the image first, so a null float or a blank image leaves it gone. The same drawable is
     * shown while loading and on error.
     */
    private fun updateFloatView(floatView: FloatView?) {
        val floatingView = commendFloatingImage
        if (floatingView != null) {
            floatingView.visibility = View.GONE
            if (!floatView?.image.isNullOrBlank()) {
                floatingView.visibility = View.VISIBLE
                val clickTarget: View = commendFloatingImage
                // ignore repeated clicks within 800 ms
                clickTarget.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Checkable views skip the throttle. Example: clicks at 1000 ms and 1500 ms
                    // are 500 ms apart, which is not over 800, so the second click is ignored.
                    if (currentTimeMillis - ClickUtil.getLastClickTime(clickTarget) > 800L || clickTarget is Checkable) {
                        ClickUtil.setLastClickTime(clickTarget, currentTimeMillis)
                        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(floatingView.context, "home_suspend_btn")
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(floatingView.context, floatView?.url)
                    }
                }
                Glide.with(floatingView.context).load(floatView?.image)
                    .placeholder(R.drawable.default_loading_product_image)
                    .error(R.drawable.default_loading_product_image)
                    .diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().into(commendFloatingImage)
            }
        }
    }

    /**
     * Resets the adapter and the delegate's page to 0 before adding floors, so a refresh replaces
     * the feed instead of appending to it.
     */
    private fun updateProducts(groups: List<Floor>) {
        adapter.reset()
        presenter.getDelegate()?.page = 0
        for (next in groups) {
            adapter.addFloor(next)
        }
        adapter.updateFooter(1)
        itemCount = adapter.itemCount
        updateFloatView(floatView)
    }

    /**
     * Skipped while a release has scrolling frozen; otherwise it makes the toolbar fully opaque
     * over the error view.
     */
    override fun showNetworkError() {
        super.showNetworkError()
        if (scrollEnabled) {
            headerAlpha = 0.0f
            toolbarAlpha = 1.0f
            EventBus.getDefault().post(FloatPair(headerAlpha, toolbarAlpha))
        }
    }

    override fun initPage() {
        super.initPage()
        initialize()
        requestPermissions()
    }

    override fun releaseView() {
        // Unregistering first means no further ViewItem event can add a holder during or after the
        // release loop.
        EventBus.getDefault().unregister(this)
        for (viewHolder in releasableHolders) {
            viewHolder.release()
        }
        releasableHolders.clear()
    }

    override fun getPresenter(): BasePresenter<*, *> {
        return presenter
    }

    override fun attachPresenter() {
        super.attachPresenter()
        headerAlpha = 0.0f
        toolbarAlpha = 1.0f
    }

    override fun attachView() {
        super.attachView()
        // context!! throws if the fragment is not attached when attachView runs.
        commendRefreshLayout?.setRefreshHeader(object : CustomRefreshHeader(context!!) {

            override fun onReleasing(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
                super.onReleasing(percent, offset, headerHeight, extendHeight)
                // Example: percent 0.3 gives a header alpha of 0.7, while percent 1.4 gives -0.4,
                // which is clamped to 0.
                headerAlpha = 1.0f - percent
                if (headerAlpha < 0) {
                    headerAlpha = 0.0f
                }
                // Releasing always turns scrolling off; only onPulling turns it back on, once
                // headerAlpha rises above 0.99.
                scrollEnabled = false
                EventBus.getDefault().post(FloatPair(headerAlpha, toolbarAlpha))
            }

            override fun onPulling(percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
                super.onPulling(percent, offset, headerHeight, extendHeight)
                headerAlpha = 1.0f - percent
                if (headerAlpha < 0) {
                    headerAlpha = 0.0f
                }
                // Scrolling comes back only when the header is nearly closed, that is when percent
                // is below 0.01.
                scrollEnabled = headerAlpha > 0.99
                // Only a resumed page posts here, so a hidden channel does not overwrite the
                // visible channel's header.
                if (resumed) {
                    EventBus.getDefault().post(FloatPair(headerAlpha, toolbarAlpha))
                }
            }
        })
        commendRefreshLayout?.setOnStartListener(object : StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                // If the presenter is already ready, the refresh ends at once; otherwise a load
                // starts and the list is marked as loading more.
                if (presenter.isReady()) {
                    commendRefreshLayout?.finishRefresh()
                } else {
                    presenter.load(requireContext())
                    commendRecyclerView?.setIsLoadingMore(true)
                }
            }
        })
        adapter = HomeFeedAdapter(context!!, channelId)
        layoutManager = object : StaggeredGridLayoutManager(2, VERTICAL) {
            override fun canScrollVertically(): Boolean {
                return scrollEnabled && super.canScrollVertically()
            }
        }
        layoutManager.setItemPrefetchEnabled(true)
        // 0 is GAP_HANDLING_NONE, so gaps are not fixed automatically; onScrollStateChanged calls
        // invalidateSpanAssignments instead.
        layoutManager.setGapStrategy(0)
        val recyclerView = commendRecyclerView
        if (recyclerView != null) {
            recyclerView.setIsLoadingMore(true)
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setAdapter(adapter)
            recyclerView.setOnLoadMoreListener { presenter.attach(recyclerView.context) }
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Scroll distance at which the toolbar becomes fully opaque. Example: on a
                    // 1080 px wide screen with a 300 px dimen, 1080 / 5 * 3.2 - 300 = 391.2, so a
                    // scroll of 195.6 px gives toolbarAlpha 0.5 and headerAlpha 0.5.
                    val offset = ScreenUtils.getScreenWidth().toFloat() / 5 * 3.2f - recyclerView.context.resources.getDimensionPixelSize(R.dimen.spacing_100)
                    toolbarAlpha = recyclerView.computeVerticalScrollOffset() / offset
                    if (toolbarAlpha > 1.0f) {
                        toolbarAlpha = 1.0f
                    }
                    headerAlpha = 1.0f - toolbarAlpha
                    EventBus.getDefault().post(FloatPair(headerAlpha, toolbarAlpha))
                    // The button appears once the content has scrolled more than 700 px.
                    commendBackToTop?.visibility = if (recyclerView.computeVerticalScrollOffset() > 700) View.VISIBLE else View.GONE
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Arrays of size 2 match the two spans. When either span's first or last
                    // visible position equals the itemCount snapshot, span assignments are
                    // recomputed.
                    val intArray1 = IntArray(2)
                    layoutManager.findFirstVisibleItemPositions(intArray1)
                    val intArray2 = IntArray(2)
                    layoutManager.findLastVisibleItemPositions(intArray2)
                    if (intArray1[0] == itemCount || intArray1[1] == itemCount || intArray2[0] == itemCount || intArray2[1] == itemCount) {
                        layoutManager.invalidateSpanAssignments()
                    }
                    // The floating image hides during any drag or fling and shows again only when
                    // scrolling is idle.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        commendFloatingImage?.hide()
                    } else {
                        commendFloatingImage?.show()
                    }
                }
            })
            // No item animator and a cache of 20 views, so appended products appear without
            // animation.
            recyclerView.setItemAnimator(null)
            recyclerView.setItemViewCacheSize(20)
        }
        val backToTop = commendBackToTop
        if (backToTop != null) {
            val clickTarget: View = backToTop
            // ignore repeated clicks within 800 ms
            clickTarget.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - ClickUtil.getLastClickTime(clickTarget) > 800L || clickTarget is Checkable) {
                    ClickUtil.setLastClickTime(clickTarget, currentTimeMillis)
                    commendRecyclerView?.smoothScrollToPosition(0)
                }
            }
        }
        // Start with the header opaque and the toolbar transparent. Registration comes last
        // because a sticky ChannelItem is delivered during register and needs adapter to be
        // initialized.
        headerAlpha = 1.0f
        toolbarAlpha = 0.0f
        EventBus.getDefault().register(this)
    }

    override fun pauseView() {
        super.pauseView()
        resumed = false
    }

    override fun resumeView() {
        super.resumeView()
        resumed = true
        // Re-posting the header colors and the current alphas on each resume makes the header
        // follow whichever channel becomes visible.
        EventBus.getDefault().post(HeaderColorEvent(backgroundType, backgroundColor, backgroundImage, titleColor))
        EventBus.getDefault().post(FloatPair(headerAlpha, toolbarAlpha))
    }

    override fun getStatisticsPageName(): String {
        return title
    }

    override fun getStatisticsMode(): Int {
        return 0
    }

    override fun isStatusBarRequired(): Boolean {
        return true
    }

    override fun hasStatusBarTint(): Boolean {
        return enabled
    }

    override fun getLayoutResId(): Int {
        return R.layout.home_commend_fragment_layout
    }

    override fun initialize() {
        super.initialize()
        // The toolbar stays opaque while the first load runs; finishLoadingData reverses this on
        // success.
        headerAlpha = 0.0f
        toolbarAlpha = 1.0f
        EventBus.getDefault().post(FloatPair(headerAlpha, toolbarAlpha))
        presenter.load(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            channelId = it.getString("id", "")
            title = it.getString("name", "配置页")
            backgroundType = it.getString("type", "color")
            backgroundColor = it.getString("color", "#ffffff")
            backgroundImage = it.getString("image", "")
            titleColor = it.getString("titleColor", "#535966")
            config = it.getString("config", "")
            feed = it.getString("feed", "")
            floatView = it.getParcelable("float")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread. The footer is removed before
     * the products are added and is re-added with the event's index, which keeps it last.
     */
    @Subscribe
    fun onFeedProducts(event: ProductGroup) {
        if (event.id != channelId) {
            return
        }
        adapter.removeFooter()
        adapter.addProducts(event.products)
        adapter.updateFooter(event.index)
        commendRecyclerView?.setIsLoadingMore(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onFitConfig(event: ChannelItem) {
        if (event.id != channelId) {
            return
        }
        // Removing the sticky event stops it from being delivered again when this fragment
        // registers later.
        EventBus.getDefault().removeStickyEvent(event)
        commendRefreshLayout?.finishRefresh()
        commendRecyclerView?.setIsLoadingMore(false)
        // An empty or null sorted config counts as a network error; otherwise the floors from
        // sort() replace the feed.
        if (event.config?.sort().isNullOrEmpty()) {
            showNetworkError()
        } else {
            updateProducts(event.config?.sort()!!)
            finishLoadingData()
        }
    }

    @Subscribe
    fun onRefreshConfig(event: ItemId) {
        // Not filtered by channel id, so every registered channel reloads on an ItemId event; the
        // second argument is true when the page is not resumed.
        presenter.load(requireContext(), !resumed)
    }

    @Subscribe
    fun onRegisterReleasableViewHolder(event: ViewItem) {
        if (event.id != channelId) {
            return
        }
        releasableHolders.add(event.view)
    }

    override fun finishLoadingData() {
        super.finishLoadingData()
        // Like showNetworkError, this is skipped while a release has scrolling frozen, so the
        // alphas set by the refresh header are kept.
        if (scrollEnabled) {
            headerAlpha = 1.0f
            toolbarAlpha = 0.0f
            EventBus.getDefault().post(FloatPair(headerAlpha, toolbarAlpha))
        }
    }
}
