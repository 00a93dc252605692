/*
 * Runs the product page. onPageReady wires the adapters, lists and click listeners and starts the
 * recommendations request, while ProductPresenter loads the product and answers through EventBus.
 * onProductLine accepts only lines for the presenter's current loader; it fills the page through
 * showProduct, then requests discussions and groups for that id. Listeners in this package call
 * back into the public apply, trigger and perform methods. Order checks come back as
 * OrderErrorDetail or OrderErrorInfo events, filtered by requestTag or productId. unregisterBus
 * undoes the registration made in onPageReady and stops the group countdown.
 */
package com.qihoo.mall.product

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.IShare
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.CountEvent
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.network.ApiUrls
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.data.product.Info
import com.qihoo.mall.data.product.Product
import com.qihoo.mall.data.product.ProductForOrder
import com.qihoo.mall.data.product.PromotionBundle
import com.qihoo.mall.data.product.SimpleProductE
import com.qihoo.mall.ordermanager.OrderManager
import com.qihoo.mall.ordermanager.error.OrderErrorDetail
import com.qihoo.mall.ordermanager.error.OrderErrorInfo
import com.qihoo.mall.product.model.ProductKey
import com.qihoo.mall.product.model.ProductLine
import com.qihoo.mall.uikit.widget.checker.CheckedImageView
import com.qihoo.mall.video.widget.VideoViewForProductDetail
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The product page (route /product/product, extra "id"): what ProductPresenter loads, shown
 * through the page's adapters, with the click listeners of this package on its views.
 */
class ProductActivity : CommonActivity() {

    /**
     * Set only from an accepted product line; applyFavorite and triggerCreateGroup return early
     * while it is null.
     */
    var productId: String? = null

    /** This page's tag for its order checks: order replies with another tag are another page's. */
    val requestTag = System.nanoTime().toString()

    /**
     * Built on first access, and createPresenter and getProductPresenter share that one instance.
     */
    private val presenter by lazy { ProductPresenter(this) }
    private val specSelector = SpecificationSelector()
    private lateinit var imageAdapter: ImagePagerAdapter
    private lateinit var promotionAdapter: PromotionAdapter
    private lateinit var qaAdapter: QAAdapter
    private lateinit var commendAdapter: ProductCommendAdapter
    private lateinit var groupAdapter: GroupListAdapter

    override fun getLayoutResId(): Int = R.layout.product_activity

    override fun onInit(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
    }

    override fun createPresenter(): BasePresenter<*, *> = presenter

    fun getProductPresenter(): ProductPresenter = presenter

    fun getSpecSelector(): SpecificationSelector = specSelector

    /** The page's own bar is drawn over the content; scrolling to a section leaves room for it. */
    fun getActionBarHeight(): Int = findViewById<View>(R.id.productActionBar).height

    override fun onPageReady() {
        hideActionBar()
        EventBus.getDefault().register(this)
        imageAdapter = ImagePagerAdapter(this)
        findViewById<ViewPager>(R.id.productImagePager).adapter = imageAdapter
        promotionAdapter = PromotionAdapter(this)
        qaAdapter = QAAdapter(this)
        commendAdapter = ProductCommendAdapter(this)
        // The group adapter gets productId's value at this moment and is not updated when
        // productId changes later.
        groupAdapter = GroupListAdapter(this, productId ?: "")
        setList(R.id.productPromotions, promotionAdapter, LinearLayoutManager(this))
        setList(R.id.productQAs, qaAdapter, LinearLayoutManager(this))
        setList(R.id.productCommends, commendAdapter, GridLayoutManager(this, 3))
        setList(R.id.productGroups, groupAdapter, LinearLayoutManager(this))
        val tabs = intArrayOf(R.id.productTabTop, R.id.productTabDiscussions, R.id.productTabDetail, R.id.productTabParams, R.id.productTabQA)
        // Names are paired with tabs by index. A sixth name would index past tabs and throw, and
        // fewer names leave the later tabs without text.
        resources.getStringArray(R.array.product_tabs).forEachIndexed { i, name -> findViewById<ProductTab>(tabs[i]).setText(name) }
        findViewById<ProductTab>(R.id.productTabTop).isSelected = true
        // Each listener is built once, with its own view, the value 800 and this activity.
        listen(R.id.productBack) { BackClickListener(it, 800, this) }
        listen(R.id.productShare) { ImageViewClickListener(it, 800, this) }
        listen(R.id.productShareFloat) { ImageViewClickListenerTwo(it, 800, this) }
        listen(R.id.productTabTop) { TabTopClickListener(it, 800, this) }
        listen(R.id.productTabDiscussions) { ScrollToDiscussionsClickListener(it, 800, this) }
        listen(R.id.productTabDetail) { TabDetailClickListener(it, 800, this) }
        listen(R.id.productTabParams) { ScrollToParamsClickListener(it, 800, this) }
        listen(R.id.productTabQA) { ScrollToQaClickListener(it, 800, this) }
        listen(R.id.productMembership) { MembershipClickListener(it, 800, this) }
        listen(R.id.productPoints) { PointsInfoClickListener(it, 800, this) }
        listen(R.id.productCoupons) { TakeCouponClickListener(it, 800, this) }
        listen(R.id.productSpecArea) { ItemSelectClickListener(it, 800, this) }
        listen(R.id.productSpecText) { SpecSelectClickListener(it, 800, this) }
        listen(R.id.productGroupRule) { RedirectClickListener(it, 800, this) }
        listen(R.id.productGroupMore) { RedirectWithItemIdClickListener(it, 800, this) }
        listen(R.id.productDiscussionAll) { DiscussionListClickListener(it, 800, this) }
        listen(R.id.productCustomService) { CustomServiceClickListener(it, 800, this) }
        listen(R.id.productFavorite) { FavoriteClickListener(it, 800, this) }
        listen(R.id.productCart) { CartClickListener(it, 800, this) }
        listen(R.id.productAddCart) { SpecSelectTextClickListener(it, 800, this) }
        listen(R.id.productBuyNow) { SubItemDialogClickListener(it, 800, this) }
        listen(R.id.productCreateGroup) { ActionClickListener(it, 800, this) }
        listen(R.id.productMissingBack) { ActivityActionClickListener(it, 800, this) }
        listen(R.id.productVideoPlayerController) { ShowVideoPlayerClickListener(it, 800, this) }
        listen(R.id.productVideoPlayerClose) { HideVideoPlayerClickListener(it, 800, this) }
        findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).setLifecycleOwner(this)
        loadCommends()
    }

    /**
     * groupAdapter is lateinit, so this relies on onPageReady having run first.
     */
    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
        groupAdapter.stopCountDown()
    }

    /** The network-error view's retry. */
    override fun initialize() {
        // The base initialize runs first, then the presenter refreshes.
        super.initialize()
        presenter.refresh()
    }

    /**
     * The factory receives the view it is attached to, so each listener can act on its own view.
     */
    private fun listen(id: Int, listener: (View) -> View.OnClickListener) {
        val view = findViewById<View>(id)
        view.setOnClickListener(listener(view))
    }

    private fun setList(id: Int, adapter: RecyclerView.Adapter<*>, manager: RecyclerView.LayoutManager) {
        findViewById<RecyclerView>(id).run {
            // With nested scrolling off, each list moves with the enclosing page instead of
            // scrolling on its own.
            isNestedScrollingEnabled = false
            layoutManager = manager
            this.adapter = adapter
        }
    }

    /** Shows the product of a chosen specification or sub-item. */
    fun applyReload(selected: String) {
        presenter.loadProduct(selected)
    }

    /** After skuId went into the cart: the cart badge is asked for again. */
    fun applyCartImage(skuId: String) {
        // The sku id is sent as a header. The reply is parsed as a boxed Integer and handled by
        // IntegerResponseCallback.
        SimpleRequest.Builder(this, Int::class.javaObjectType)
            .setUrl(ProductUrls.getCartNumUrl())
            .addHeader("itemId", skuId)
            .setCallback(IntegerResponseCallback())
            .buildPost()
    }

    /** Adds the product to the favourites or takes it out, and shows the state the server took. */
    fun applyFavorite(favorite: Boolean) {
        // No request is made until a product line has set productId.
        val id = productId ?: return
        SimpleRequest.Builder(this, Any::class.java)
            .setUrl(if (favorite) ApiUrls.INSTANCE.getAddFavoriteUrl() else ApiUrls.INSTANCE.getDelFavoriteUrl())
            .addHeader("item_id", id)
            .setLoadingEnabled(true)
            .setCallback(object : ResponseCallback<Any> {
                override fun onSuccess(result: SimpleResult<Any>) {
                    // The icon changes only on success; after an error it keeps its previous
                    // state.
                    findViewById<CheckedImageView>(R.id.productFavoriteIcon).isChecked = favorite
                }

                override fun onError(error: HttpError) {
                    (error.message ?: getString(R.string.product_network_error)).toastShort()
                }
            })
            .buildPost()
    }

    /** Starts a group for this product: the server opens it, then the order is checked. */
    fun triggerCreateGroup() {
        val id = productId ?: return
        // The request is built only when ActionChain runs this lambda.
        ActionChain.execute(this, {
            SimpleRequest.Builder(this, GroupData::class.java)
                .setUrl(ProductUrls.getStartTuanUrl())
                .addHeader("item_id", id)
                .addHeader("num", "1")
                .setLoadingEnabled(true)
                .setCallback(object : ResponseCallback<GroupData> {
                    override fun onSuccess(result: SimpleResult<GroupData>) {
                        // The order check uses this product's id, a quantity of 1 and the group id
                        // from the reply. It is tagged with requestTag, so only this page's order
                        // handlers act on the answer.
                        OrderManager.checkCartForOrder(this@ProductActivity, ProductForOrder(id, 1, result.data?.id ?: ""), requestTag, false)
                    }

                    override fun onError(error: HttpError) {
                        (error.message ?: getString(R.string.product_network_error)).toastShort()
                    }
                })
                .buildPost()
        })
    }

    /** Calls customer service once the phone permission is granted. */
    fun triggerCallPermission() {
        requestPermission(REQUEST_CALL, arrayOf(Manifest.permission.CALL_PHONE), object : PermissionCallback {
            // A denial is ignored: no message is shown and no call is made.
            override fun onPermissionDenied(requestCode: Int, permanentlyDenied: Boolean, perms: Array<String>) {
            }

            override fun onPermissionGranted(requestCode: Int, perms: Array<String>) {
                // ACTION_CALL dials directly instead of opening the dialer, which is why
                // CALL_PHONE is requested first.
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.custom_service_number))))
            }
        })
    }

    fun performShare() {
        // Nothing is shared until the presenter's loader holds a product.
        val product = presenter.getLoader()?.product ?: return
        val shareParams = JSONObject()
        shareParams.put("share_type", "0")
        shareParams.put("share_title", product.info.title)
        shareParams.put("share_text", product.info.subtitle)
        shareParams.put("share_url", product.url)
        // With no images the value is null, and JSONObject.put with a null value removes
        // share_image from the parameters.
        shareParams.put("share_image", product.info.images.firstOrNull())
        // The share service is looked up through ARouter by its interface.
        ARouter.getInstance().navigation(IShare::class.java).share(this, shareParams)
    }

    private fun loadCommends() {
        SimpleRequest.Builder(this, CommendList::class.java)
            .setUrl(ProductUrls.getHotListUrl())
            .asArray("list")
            .setCallback(object : ResponseCallback<CommendList> {
                override fun onSuccess(result: SimpleResult<CommendList>) {
                    // Clearing first makes a repeated load replace the list rather than append to
                    // it; a failed load leaves the current list as it is.
                    commendAdapter.clearProducts()
                    commendAdapter.addProducts(result.data?.list)
                }

                override fun onError(error: HttpError) {
                }
            })
            .buildPost()
    }

    private class CommendList(val list: List<SimpleProductE>?)

    private fun loadDiscussions(id: String) {
        SimpleRequest.Builder(this, Discussions::class.java)
            .setUrl(ProductUrls.getProductCommentUrl())
            .addHeader("productId", id)
            .setCallback(object : ResponseCallback<Discussions> {
                override fun onSuccess(result: SimpleResult<Discussions>) {
                    showDiscussions(result.data)
                }

                override fun onError(error: HttpError) {
                    // A failed request still redraws the section, as a count of 0 with the sample
                    // discussion hidden.
                    showDiscussions(null)
                }
            })
            .buildPost()
    }

    private fun loadGroups(id: String) {
        SimpleRequest.Builder(this, GroupList::class.java)
            .setUrl(ProductUrls.getCurrentTuanItemUrl())
            .addHeader("item_id", id)
            .setCallback(object : ResponseCallback<GroupList> {
                override fun onSuccess(result: SimpleResult<GroupList>) {
                    groupAdapter.clearGroups()
                    groupAdapter.addGroups(result.data?.list)
                    // The group area is shown only when the reply holds at least one group; an
                    // error leaves the area unchanged.
                    findViewById<View>(R.id.productGroupArea).visibility =
                        if (result.data?.list.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                override fun onError(error: HttpError) {
                }
            })
            .buildPost()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProductLine(event: ProductLine) {
        // Lines for any id other than the loader's current one are dropped, so a late reply for an
        // earlier id does not overwrite the page.
        if (event.id != presenter.getLoader()?.id) return
        finishLoadingData()
        val product = event.product
        if (product == null) {
            // A missing product is recognised by quantity carrying PRODUCT_MISSING's code. With no
            // product loaded yet, any other failure shows the network error view; with a product
            // already shown, it only shows a toast and keeps the old content.
            if (event.quantity == HttpError.ErrorCode.PRODUCT_MISSING.code) {
                findViewById<View>(R.id.productMissing).visibility = View.VISIBLE
            } else if (presenter.getLoader()?.product == null) {
                showNetworkError()
            } else {
                (event.label ?: getString(R.string.product_network_error)).toastShort()
            }
            return
        }
        // productId changes only on success, so it names the product shown on the page.
        productId = event.id
        findViewById<View>(R.id.productMissing).visibility = View.GONE
        showProduct(product)
        // Discussions and groups are requested for each product shown, after its fields are filled
        // in.
        loadDiscussions(event.id)
        loadGroups(event.id)
    }

    private fun showProduct(product: Product) {
        val info = product.info
        imageAdapter.setImages(info.images)
        findViewById<VideoViewForProductDetail>(R.id.productVideoPlayer).setVideoUrl(info.video)
        // The play control is hidden when the video url is null or blank.
        findViewById<View>(R.id.productVideoPlayerController).visibility = if (info.video.isNullOrBlank()) View.GONE else View.VISIBLE
        text(R.id.productTitle, StringUtils.fromHtml(info.title))
        text(R.id.productSubtitle, info.subtitle)
        text(R.id.productPrice, getString(R.string.price, PriceFormatter.formatString(info.price)))
        text(R.id.productVipPrice, getString(R.string.price, PriceFormatter.formatString(info.vipPrice)))
        findViewById<TextView>(R.id.productMarketPrice).run {
            text = getString(R.string.price, PriceFormatter.formatString(info.marketPrice))
            // Assigning flags replaces every other paint flag, leaving only strike-through and
            // anti-alias.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }
        findViewById<View>(R.id.productPoints).visibility = if (product.points.isNullOrBlank()) View.GONE else View.VISIBLE
        // The points text is set even when the view is hidden.
        text(R.id.productPoints, getString(R.string.product_points, product.points))

        val bundles = ArrayList<PromotionBundle>()
        // Bundles go in this order: the current promotion, then gifts, then the other promotions.
        // The same list feeds both the adapter and the dialog listener.
        product.promotions?.current?.let { bundles.add(PromotionBundle(PromotionBundle.Normal, it)) }
        if (!product.gifts.isNullOrEmpty()) bundles.add(PromotionBundle(PromotionBundle.Gift, product.gifts))
        product.promotions?.promotions?.forEach { bundles.add(PromotionBundle(PromotionBundle.Simple, it)) }
        promotionAdapter.clearBundles()
        promotionAdapter.addBundles(bundles)
        // The listener is rebuilt for each product so the dialog shows that product's bundles.
        listen(R.id.productPromotionsArea) { ShowListDialogClickListener(it, 800, this, bundles) }
        findViewById<View>(R.id.productPromotionsArea).visibility = if (bundles.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.productCoupons).visibility = if (product.coupons.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Coupons and services are joined with two spaces; a null list sets null text.
        text(R.id.productCouponsText, product.coupons?.joinToString("  "))
        text(R.id.productServices, info.services?.joinToString("  ") { it.name })

        specSelector.setData(info.specificationKey, info.specifications, info.specificationKeys, info.spuSpecifications)
        // The spec row shows the selected names, or the title when those are blank.
        text(R.id.productSpecText, specSelector.getSelectedNames().ifBlank { info.title })

        val params = findViewById<LinearLayout>(R.id.productParams)
        // Earlier params are removed first, so the section shows only this product's.
        params.removeAllViews()
        product.detail.params?.forEach { param ->
            params.addView(TextView(this).apply { text = getString(R.string.product_param, param.name, param.value) })
        }
        qaAdapter.clearQAs()
        qaAdapter.addQAs(product.detail.qas)
        text(R.id.productDetail, product.detail.content()?.let { StringUtils.fromHtml(it) })

        // Only an isFavorite of 1 counts as a favourite.
        findViewById<CheckedImageView>(R.id.productFavoriteIcon).isChecked = product.isFavorite == 1
        // The cart badge is set from trolleyNotify through the same handler the bus uses.
        onCartCount(CountEvent(product.trolleyNotify))
        val onSale = info.status == Info.PRODUCT_STATUS_OK
        findViewById<TextView>(R.id.productAddCart).run {
            text = product.trolleyAction ?: getString(R.string.product_add_to_cart)
            // Add to cart needs the product on sale and trolleyAddable other than "0"; buy now
            // needs only the product on sale.
            isEnabled = onSale && product.trolleyAddable != "0"
        }
        findViewById<TextView>(R.id.productBuyNow).run {
            text = product.buyAction ?: getString(R.string.product_buy_now)
            isEnabled = onSale
        }
        // The create-group button is shown only when the current promotion is of the Group type.
        findViewById<View>(R.id.productCreateGroup).visibility =
            if (product.promotions?.current?.type == com.qihoo.mall.data.product.Promotion.Group) View.VISIBLE else View.GONE
    }

    private fun showDiscussions(discussions: Discussions?) {
        // A missing count is shown as 0.
        text(R.id.productDiscussionCount, getString(R.string.product_discussion_count, discussions?.count ?: "0"))
        val info = discussions?.info
        findViewById<View>(R.id.productDiscussion).visibility = if (info == null) View.GONE else View.VISIBLE
        if (info != null) {
            text(R.id.productDiscussionUser, info.user.name)
            text(R.id.productDiscussionContent, info.content)
        }
    }

    private fun text(id: Int, text: CharSequence?) {
        findViewById<TextView>(id).text = text
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCartCount(event: CountEvent) {
        findViewById<TextView>(R.id.productCartCount).run {
            text = event.count.toString()
            // A count of 0 or less hides the badge.
            visibility = if (event.count > 0) View.VISIBLE else View.GONE
        }
    }

    /** A group's countdown ran out: the product and its groups are asked for again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupEnded(event: ProductKey) {
        // Ended countdowns for other products are ignored.
        if (event.id != productId) return
        groupAdapter.stopCountDown()
        presenter.refresh()
    }

    /**
     * The order for this product passed its check: on to the order form. The check is this page's
     * by its requestTag, or by the product's id for a group joined from the list (GroupListAdapter).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckOrderSuccess(event: OrderErrorDetail) {
        if (event.ex != requestTag && event.ex != productId) return
        // The order returned by the check is passed on to the order form as a Parcelable extra.
        ARouter.getInstance().build("/submitOrder/submitOrder")
            .withParcelable("order", event.order)
            .navigation(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckOrderError(event: OrderErrorInfo) {
        // The server's detail is shown only when the code is positive and the detail is not blank;
        // otherwise the generic network error text is shown.
        if (event.ex != requestTag && event.ex != productId) return
        (if (event.code > 0 && !event.detail.isNullOrBlank()) event.detail!! else getString(R.string.product_network_error)).toastShort()
    }

    companion object {
        private const val REQUEST_CALL = 0x11
    }
}
