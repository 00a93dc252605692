/*
 * Shows one trolley promotion above a paged list of products that belong to it. In onPageReady,
 * ARouter injection fills the promotion first. The action bar and adapter are then set up,
 * listeners are wired, and showPromotion runs, ending with the first loadProducts call. The
 * presenter answers through showCollections, and the shared page counter is advanced by load-more,
 * reset by pull-to-refresh and rolled back when a later page comes back empty. Trolley events
 * posted on EventBus swap in the cart's fresh copy of the same promotion and redraw the header
 * through updatePromotion.
 */
package com.qihoo.mall.trolley.collect

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.context.AppContext2 as AppContext
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.data.product.SimpleProductD
import com.qihoo.mall.data.trolley.Promotion
import com.qihoo.mall.trolley.R
import com.qihoo.mall.trolley.TrolleyRepository
import com.qihoo.mall.trolley.dialog.exchange.ExchangeDialog
import com.qihoo.mall.trolley.dialog.gift.GiftDialog
import com.qihoo.mall.trolley.result.TrolleyResultItem
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import com.qihoo.mall.uikit.widget.textview.AutoScaleTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderCollectionsActivity : CommonActivity(), View.OnClickListener {

    /**
     * Built together with the activity and returned by createPresenter, so the base class and this
     * field share one instance.
     */
    private val presenter: OrderCollectionsPresenter = OrderCollectionsPresenter(this)
    override fun createPresenter(): BasePresenter<OrderCollectionsActivity, TrolleyRepository> {
        return presenter
    }

    @JvmField
    var promotion: Promotion? = null

    /**
     * Created in refreshActionBar, so bindListeners and showCollections must run after it;
     * onPageReady keeps that order.
     */
    private lateinit var adapter: ProductCollectionAdapter

    /**
     * First render of the header, run once from onPageReady; unlike updatePromotion it may also
     * open the gift or exchange dialog and starts the first product load.
     */
    private fun showPromotion() {
        val promotion = this.promotion ?: return
        val tvTag = findViewById<TextView>(R.id.tvTag)
        tvTag.text = promotion.tag
        val tvTopMessage = findViewById<TextView>(R.id.tvTopMessage)
        tvTopMessage.text = promotion.secondTitle
        val tvPrice = findViewById<TextView>(R.id.tvPrice)
        tvPrice.text = AppContext.context.resources.getString(
            R.string.price,
            PriceFormatter.formatString(promotion.promotionTotalPrice)
        )
        findViewById<AutoScaleTextView>(R.id.tvBottomMessage).text = ""
        // Null or empty tips hide the bottom line rather than leaving a blank row.
        if (!promotion.secondTips.isNullOrEmpty()) {
            findViewById<AutoScaleTextView>(R.id.tvBottomMessage).visibility = View.VISIBLE
            findViewById<AutoScaleTextView>(R.id.tvBottomMessage).text = promotion.secondTips
        } else {
            findViewById<AutoScaleTextView>(R.id.tvBottomMessage).visibility = View.GONE
        }

        // The type string picks which action button is shown; any other type hides both.
        if (promotion.type == "FullGift") {
            findViewById<TextView>(R.id.tvToGift).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvToExchange).visibility = View.GONE
            if (promotion.canTakeGift) {
                findViewById<TextView>(R.id.tvToGift).text = "领取赠品"
                GiftDialog(this, promotion).show()
            } else {
                findViewById<TextView>(R.id.tvToGift).text = "查看赠品"
            }
        } else if (promotion.type == "FullMarkup") {
            findViewById<TextView>(R.id.tvToGift).visibility = View.GONE
            findViewById<TextView>(R.id.tvToExchange).visibility = View.VISIBLE
            // canExchangeItem is nullable, so comparing with true treats null as false.
            if (promotion.canExchangeItem == true) {
                ExchangeDialog(this, promotion).show()
            }
        } else {
            findViewById<TextView>(R.id.tvToGift).visibility = View.GONE
            findViewById<TextView>(R.id.tvToExchange).visibility = View.GONE
        }

        // Runs with page still at its starting value of 1.
        loadProducts()
    }

    /**
     * Redraws the header after a trolley event without opening dialogs or reloading products, so
     * an update does not pop a dialog again.
     */
    private fun updatePromotion() {
        val promotion = this.promotion ?: return

        findViewById<TextView>(R.id.tvTag).text = promotion.tag

        findViewById<TextView>(R.id.tvTopMessage).text = promotion.secondTitle

        val tvPrice = findViewById<TextView>(R.id.tvPrice)
        tvPrice.text = AppContext.context.resources.getString(
            R.string.price,
            PriceFormatter.formatString(promotion.promotionTotalPrice)
        )

        val tvBottomMessage = findViewById<AutoScaleTextView>(R.id.tvBottomMessage)
        if (!promotion.secondTips.isNullOrEmpty()) {
            tvBottomMessage.visibility = View.VISIBLE
            tvBottomMessage.text = promotion.secondTips
        } else {
            tvBottomMessage.visibility = View.GONE
        }

        if (promotion.type == "FullGift") {
            findViewById<TextView>(R.id.tvToGift).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvToExchange).visibility = View.GONE
            findViewById<TextView>(R.id.tvToGift).text = if (promotion.canTakeGift) "领取赠品" else "查看赠品"
        } else if (promotion.type == "FullMarkup") {
            findViewById<TextView>(R.id.tvToGift).visibility = View.GONE
            findViewById<TextView>(R.id.tvToExchange).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvToGift).visibility = View.GONE
        }
    }

    private fun refreshActionBar() {
        finishLoadingData()
        setActionBarTitle("活动商品")
        setActionBarIconRes(R.drawable.action_bar_back)

        adapter = ProductCollectionAdapter(this)
        findViewById<LoadMoreRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // The labelled this is needed because inside apply the bare name adapter resolves to
            // the RecyclerView's own property.
            adapter = this@OrderCollectionsActivity.adapter
        }
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.tvToTrolley).setSingleClickListener(this)
        findViewById<TextView>(R.id.tvToGift).setSingleClickListener(this)
        findViewById<TextView>(R.id.tvToExchange).setSingleClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setStartListener(object : StartListener {
                override fun onLayoutStart(refreshLayout: RefreshContent) {
                    // Pull-to-refresh restarts at page 1, which makes showCollections clear the
                    // list before adding.
                    page = 1
                    loadProducts()
                }
            })
        }

        findViewById<LoadMoreRecyclerView>(R.id.recyclerView).setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // Only advances when the adapter still expects more pages, a state showCollections
                // sets from the last page it received.
                if (adapter.isLoadingMore()) {
                    page++
                    loadProducts()
                }
            }
        })

        adapter.setOnItemClickListener(object : ProductCollectionAdapter.OnItemClickListener {
            override fun onItemClick(product: SimpleProductD?, position: Int) {
                product?.let {
                    ARouter.getInstance().build("/product/product").withString("id", it.id).navigation(AppContext.context)
                }
            }

            override fun onAddTrolleyClick(product: SimpleProductD?, position: Int) {
                if (product == null || promotion == null) {
                    return
                }
                // Read by onTrolleyLoaded, which shows a success toast on a later trolley event
                // and clears the flag.
                addedToTrolley = true
                presenter.collectProduct(this@OrderCollectionsActivity, product.id, promotion?.promotionId ?: "")
            }
        })
    }

    /**
     * 1-based page index shared by refresh, load-more and showCollections.
     */
    private var page: Int = 1
    private fun loadProducts() {
        // Without a promotion id nothing is requested and the loading indicator is never switched
        // on.
        if (promotion?.promotionId.isNullOrEmpty()) {
            return
        }
        findViewById<LoadMoreRecyclerView>(R.id.recyclerView).setIsLoadingMore(true)
        presenter.loadCollections(this, page.toString(), PRODUCT_SIZE.toString(), promotion?.promotionId ?: "")
    }

    /**
     * Presenter callback for one page; a null result is handled like an empty page.
     */
    fun showCollections(result: CollectionResult?) {
        val p = result?.items
        findViewById<LoadMoreRecyclerView>(R.id.recyclerView)?.setIsLoadingMore(false)
        finishLoadingData()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        // An empty first page hides the whole list area.
        if (page == 1 && p.isNullOrEmpty()) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
            return
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
        if (p.isNullOrEmpty()) {
            // An empty later page rolls the counter back, e.g. an empty page 3 returns it to 2, so
            // the next load-more asks for page 3 again; load-more is also switched off.
            if (page > 1) {
                page--
                adapter.setLoadingMore(false)
            }
        } else if (page == 1) {
            adapter.clearItems(false)
            adapter.addItems(p, true)
            // A first page shorter than PRODUCT_SIZE, e.g. 12 items against 20, means no more
            // pages, so load-more is switched off.
            adapter.setLoadingMore(p.size >= PRODUCT_SIZE)
        } else {
            adapter.addItems(p, true)
            adapter.setLoadingMore(true)
        }
    }

    /**
     * Order matters: injection fills promotion, the bus is registered before trolley events can
     * arrive, refreshActionBar creates the adapter bindListeners needs, and showPromotion reads
     * the injected promotion.
     */
    override fun onPageReady() {
        super.onPageReady()
        ARouter.getInstance().inject(this)
        EventBus.getDefault().register(this)
        refreshActionBar()
        bindListeners()
        showPromotion()
    }

    override fun getLayoutResId(): Int = R.layout.trolley_order_collection_list_layout

    override fun initialize() {
    }

    /**
     * Counterpart of the register call in onPageReady.
     */
    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * tvToTrolley just closes this screen; the two dialog buttons do nothing while promotion is
     * null.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvToTrolley -> {
                finish()
            }

            R.id.tvToGift -> {
                val p = promotion ?: return
                GiftDialog(this, p).show()
            }

            R.id.tvToExchange -> {
                val p = promotion ?: return
                ExchangeDialog(this, p).show()
            }
        }
    }

    // The first trolley event received is skipped
    private var ignoreFirstLoad = true

    private var addedToTrolley = false

    /**
     * After the first event is dropped, each event may show the pending add-to-trolley toast, then
     * looks for the cart promotion with the same id and swaps it in, redrawing the header; if none
     * matches, the current promotion stays.
     */
    @Subscribe
    fun onTrolleyLoaded(event: TrolleyResultItem) {
        if (ignoreFirstLoad) {
            ignoreFirstLoad = false
            return
        }
        // Events without a promotion list are ignored entirely, leaving the toast flag set for a
        // later event.
        val promotions = event.result?.carts?.promotionList ?: return

        if (addedToTrolley) {
            toastShort("加入购物车成功")
            addedToTrolley = false;
        }
        val orgPromotionId = promotion?.promotionId
        for (item in promotions) {
            if (orgPromotionId == item.promotionId) {
                promotion = item
                updatePromotion()
                break
            }
        }
    }

    companion object {
        /**
         * Page size sent with every request and the threshold for expecting another page.
         */
        private const val PRODUCT_SIZE = 20
    }
}
