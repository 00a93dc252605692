/*
 * Shows the VIP member centre: a header with avatar, name, points, growth value and savings, then
 * lists of rights and coupons, and a two-column product grid that pages as the user scrolls.
 * initialize and every onResume call loadAll, which asks the shared presenter for user info,
 * rights, coupons and the first product page. The public bind methods and handleResultCode fill or
 * update the views from those results. The page counter and the requesting flag are shared by
 * requestPage, the scroll listener, bindProducts and handleResultCode. The member flag set in
 * bindUserInfo switches the header layout and decides what a coupon tap does.
 */
package com.qihoo.mall.vip

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedBitmapImageTarget
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.decoration.GridSpacingDecoration
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.network.ApiUrls
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.data.user.UserInfo
import com.qihoo.mall.uikit.widget.scrollview.CustomScrollView
import com.qihoo.mall.vip.coupons.VipCouponAdapter
import com.qihoo.mall.vip.coupons.VipCoupon
import com.qihoo.mall.vip.coupons.VipCoupons
import com.qihoo.mall.vip.dialog.VipMarketingDialog
import com.qihoo.mall.vip.products.VipProductAdapter
import com.qihoo.mall.vip.products.VipProducts
import com.qihoo.mall.vip.rights.VipRightAdapter
import com.qihoo.mall.vip.rights.VipRight
import com.qihoo.mall.vip.rights.VipRights
import com.qihoo.frame.presenter.BasePresenter
import kotlinx.android.synthetic.main.vip_center_activity.*
import java.util.concurrent.atomic.AtomicBoolean

class VipCenterActivity : CommonActivity(), View.OnClickListener {

    /**
     * Current product page, starting at 1; bindProducts clears the grid only when this is 1, so a
     * refresh replaces the products and later pages append.
     */
    private var page = 1

    private lateinit var vipCouponAdapter: VipCouponAdapter
    private lateinit var vipProductAdapter: VipProductAdapter
    private lateinit var vipRightAdapter: VipRightAdapter

    /**
     * Set by every requestPage call and cleared only when handleResultCode receives 10; while set,
     * load-more requests are dropped, but refreshes still go through.
     */
    private val requesting: AtomicBoolean = AtomicBoolean(false)

    /**
     * Holds the last value passed to setActionBarVisible and is returned from hasStatusBarTint.
     */
    private var hasMore: Boolean = false

    /**
     * Written only by updateVipView; while false, tapping a coupon opens the marketing dialog
     * instead of taking or using it.
     */
    private var isVip: Boolean = false

    /**
     * Holds the last setStatusBarEnabled value and is returned from isDarkIconMode; updateVipView
     * sets it to true for members.
     */
    private var loading = false

    /**
     * The same instance is returned from createPresenter, so the base class and this activity
     * share one presenter.
     */
    private var presenter: VipCenterPresenter = VipCenterPresenter(this)

    override fun isDarkIconMode(): Boolean = loading


    override fun setStatusBarEnabled(enabled: Boolean) {
        loading = enabled
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the foreground, so data and the account header are reloaded
        // after pages opened from here are closed.
        refreshAccount()
    }

    /**
     * Requests fresh data, then fills the avatar and name at once from the stored account, using
     * the nickname when it is non-empty and the user name otherwise; with no stored account the
     * header keeps its current contents.
     */
    private fun refreshAccount() {
        loadAll()
        val account = AccountStorage.instance.getAccount()
        if (account != null) {
            loadAvatar(account.avatorFlag, account.avatorUrl)
            vipName.text = if (account.nickName.isNullOrEmpty()) account.userName else account.nickName
        }
    }

    private fun loadAll() {
        presenter.loadUserInfo()
        presenter.loadRights()
        presenter.loadCoupons()
        // Resets the page to 1, so the grid is rebuilt rather than appended to.
        requestPage(false)
    }

    /**
     * Member layout: shows the titled action bar and hides the custom back button and pay area.
     * Non-member layout: the reverse, with the default background.
     */
    private fun updateVipView(vip: Boolean) {
        if (vip) {
            setStatusBarEnabled(true)
            setActionBarVisible(true)
            clearStatusBar(this)

            showActionBar()
            setActionBarTitle("会员中心")
            setActionBarIconRes(R.drawable.action_bar_back)

            vipCenterBack.visibility = View.GONE
            vipInfoArea.visibility = View.VISIBLE
            vipCenterContinueArea.visibility = View.VISIBLE
            vipCenterPayArea.visibility = View.GONE
            vipHeadAreaBackground.setImageResource(R.drawable.vip_center_background)
        } else {
            hideActionBar()

            vipCenterBack.visibility = View.VISIBLE
            vipInfoArea.visibility = View.GONE
            vipCenterContinueArea.visibility = View.GONE
            vipCenterPayArea.visibility = View.VISIBLE
            vipHeadAreaBackground.setImageResource(R.drawable.vip_center_background_default)
        }
        isVip = vip
    }

    private fun openPay() {
        // Join link from ApiUrls; openContinue uses VipUrls' join link instead.
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, ApiUrls.INSTANCE.vipJoinUrl)
    }

    private fun openContinue() {
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, VipUrls.INSTANCE.vipJoinUrl)
    }

    private fun openPoints() {
        ARouter.getInstance().build("/point/my")
            .navigation(this)
    }

    private fun openGrowthValue() {
        ARouter.getInstance().build("/growth/growthValue")
            .navigation(this)
    }

    private fun openSaves() {
        ARouter.getInstance().build("/saves/vipSaves")
            .navigation(this)
    }

    private fun openRightsInfo() {
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, VipUrls.INSTANCE.vipRightsHelpUrl)
    }

    private fun setupLists() {
        // Starts with the action bar hidden; it appears only once updateVipView reports a member.
        hideActionBar()

        vipRightAdapter = VipRightAdapter(this)
        vipCenterRights.adapter = vipRightAdapter
        vipCenterRights.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Null items are ignored, so a tap without data does nothing.
                val right = vipRightAdapter.getItem(position) as VipRight?
                if (right != null) {
                    ARouter.getInstance().navigation(IRedirect::class.java).navigate(this@VipCenterActivity, right.url)
                }
            }
        }

        vipCouponAdapter = VipCouponAdapter(this)
        vipCenterCoupons.adapter = vipCouponAdapter
        vipCenterCoupons.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val coupon = vipCouponAdapter.getItem(position) as VipCoupon?
                if (coupon != null) {
                    handleCoupon(coupon)
                }
            }
        }

        vipProductAdapter = VipProductAdapter(this)
        vipCenterProducts.adapter = vipProductAdapter
        // Two columns, with 5dp and 15dp spacing, and nested scrolling turned off so that the
        // outer scrollView's listener below drives paging.
        vipCenterProducts.layoutManager = GridLayoutManager(this, 2)
        vipCenterProducts.addItemDecoration(
            GridSpacingDecoration(DensityUtil2.dpToPx(5), DensityUtil2.dpToPx(15))
        )
        vipCenterProducts.isNestedScrollingEnabled = false

        // Load the next page of products when scrolling down within 500px of the bottom
        scrollView.setOnScrollChangedListener(object : CustomScrollView.OnScrollChangedListener {
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
                val view = scrollView.getChildAt(0)
                // Maximum scroll offset. Example: 3000px of content in a 1800px view gives 1200,
                // so paging triggers once scrollY reaches 700 while moving down.
                val height = view.measuredHeight - scrollView.height
                if (scrollView.scrollY >= (height - 500) && scrollY > oldY) {
                    requestPage(true)
                }
            }
        })
    }

    private fun setupClicks() {
        // Every button is routed to onClick.
        ClickUtil.setSingleClickListener(vipCenterBack, this)
        ClickUtil.setSingleClickListener(vipPayButton, this)
        ClickUtil.setSingleClickListener(vipContinueButton, this)
        ClickUtil.setSingleClickListener(vipInfoPoints, this)
        ClickUtil.setSingleClickListener(vipInfoValue, this)
        ClickUtil.setSingleClickListener(vipInfoSaves, this)
        ClickUtil.setSingleClickListener(vipCenterRightsInfo, this)
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id does nothing.
        when (v?.id) {
            R.id.vipCenterBack -> finish()
            R.id.vipPayButton -> openPay()
            R.id.vipContinueButton -> openContinue()
            R.id.vipInfoPoints -> openPoints()
            R.id.vipInfoValue -> openGrowthValue()
            R.id.vipInfoSaves -> openSaves()
            R.id.vipCenterRightsInfo -> openRightsInfo()
        }
    }

    private fun loadAvatar(avatorFlag: String?, avatorUrl: String?) {
        // A flag of "1" forces the default avatar even when a URL exists. Otherwise the URL is
        // loaded as a bitmap into a rounded target, with the default avatar as placeholder and
        // error image; when there is neither a flag nor a URL, the avatar is left unchanged.
        if (!avatorFlag.isNullOrEmpty() && avatorFlag == "1") {
            vipHead.setImageResource(R.drawable.default_my_avatar)
        } else if (!avatorUrl.isNullOrEmpty()) {
            Glide.with(this)
                .asBitmap()
                .load(avatorUrl)
                .placeholder(R.drawable.default_my_avatar)
                .error(R.drawable.default_my_avatar)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(RoundedBitmapImageTarget(vipHead))
        }
    }

    private fun handleCoupon(coupon: VipCoupon) {
        if (!isVip) {
            VipMarketingDialog(this).show()
            return
        }

        // A can_take of null counts as not takeable; the !! throws if a takeable coupon has no
        // coupon_id.
        if (coupon.can_take == true) {
            presenter.takeCoupon(coupon.coupon_id!!)
        } else {
            navigateCoupon(coupon)
        }
    }

    private fun navigateCoupon(coupon: VipCoupon) {
        // ALL opens a forced search, PART opens the product list for coupon_id, SINGLE opens the
        // product page for item_id; any other type returns without navigating.
        val card = when {
            coupon.type == "ALL" -> ARouter.getInstance().build("/search/search")
                .withBoolean("force_search", true)
            coupon.type == "PART" -> ARouter.getInstance().build("/coupon/productList")
                .withString("coupon_id", coupon.coupon_id)
            coupon.type == "SINGLE" -> ARouter.getInstance().build("/product/product")
                .withString("id", coupon.item_id)
            else -> return
        }
        card.navigation(this)
    }

    private fun requestPage(loadMore: Boolean) {
        // Example: on page 3 with no request pending, a load-more requests page 4; a refresh
        // always requests page 1, even if a request is pending.
        if (loadMore && requesting.get()) return
        requesting.set(true)
        if (loadMore) {
            page++
        } else {
            page = 1
        }
        presenter.loadProducts(page.toString())
    }


    override fun getLayoutResId(): Int = R.layout.vip_center_activity

    override fun initView() {
        super.initView()
        // Must run before any bind method, because those use the lateinit adapters created in
        // setupLists.
        setupLists()
        setupClicks()
    }

    override fun initialize() {
        super.initialize()
        loadAll()
    }

    fun bindUserInfo(userInfo: UserInfo?) {
        // Missing user info or an empty isVip shows the network error and leaves the views
        // unchanged.
        if (userInfo == null || TextUtils.isEmpty(userInfo.isVip)) {
            showNetworkError()
            return
        }

        // Any value above zero means member; a non-numeric value throws NumberFormatException.
        val isVip = Integer.parseInt(userInfo.isVip!!) > 0
        updateVipView(isVip)
        // Empty values show as "0", or "0.00" for savings.
        vipCenterPoints.text = if (!userInfo.points.isNullOrEmpty()) userInfo.points else "0"
        vipCenterValue.text = if (!userInfo.growthValue.isNullOrEmpty()) userInfo.growthValue else "0"
        vipCenterSaves.text = if (!userInfo.hasDiscount.isNullOrEmpty()) userInfo.hasDiscount else "0.00"

        if (TextUtils.isEmpty(userInfo.isGrown)) {
            vipCenterValue.setCompoundDrawables(null, null, null, null)
        } else {
            // isGrown "0" shows the down arrow and any other non-empty value shows the up arrow;
            // an empty value removes the drawable.
            val resId = if ("0" == userInfo.isGrown) R.drawable.vip_center_value_down else R.drawable.vip_center_value_up
            val drawable = ContextCompat.getDrawable(this, resId)
            vipCenterValue.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }

        // The expiry line is hidden when there is no end date.
        vipExpiredTime.visibility = if (TextUtils.isEmpty(userInfo.vipEndDate)) View.GONE else View.VISIBLE
        vipExpiredTime.text = String.format("%s 到期", userInfo.vipEndDate)
    }


    fun bindCoupons(vipCoupons: VipCoupons?) {
        // Replaces the coupon list, then hides both the title and the list when the adapter ends
        // up empty.
        vipCouponAdapter.reset()
        vipCouponAdapter.addItemsWithNotify(vipCoupons?.couponlist, true)
        val data = vipCouponAdapter.getItems()!!
        if (data.isNotEmpty()) {
            vipCenterCouponsTitle.visibility = View.VISIBLE
            vipCenterCoupons.visibility = View.VISIBLE
        } else {
            vipCenterCouponsTitle.visibility = View.GONE
            vipCenterCoupons.visibility = View.GONE
        }
    }

    fun bindProducts(vipProducts: VipProducts?) {
        if (page == 1) {
            vipProductAdapter.clearProducts()
        }
        vipProductAdapter.addProducts(vipProducts?.data)
        // Visibility follows the total item count across all loaded pages, not just this response.
        if (vipProductAdapter.itemCount > 0) {
            vipCenterProductsTitle.visibility = View.VISIBLE
            vipCenterProducts.visibility = View.VISIBLE
        } else {
            vipCenterProductsTitle.visibility = View.GONE
            vipCenterProducts.visibility = View.GONE
        }
    }

    fun bindRights(vipRights: VipRights?) {
        val data = vipRights?.data
        // Empty or null data resets the adapter with true; otherwise the adapter is reset and
        // refilled, and the section is hidden when empty.
        if (data.isNullOrEmpty()) {
            vipRightAdapter.reset(true)
        } else {
            vipRightAdapter.reset()
            vipRightAdapter.addItems(data)
        }

        val rights = vipRightAdapter.getItems()!!
        if (rights.isNotEmpty()) {
            vipCenterRightsTitle.visibility = View.VISIBLE
            vipCenterRights.visibility = View.VISIBLE
        } else {
            vipCenterRightsTitle.visibility = View.GONE
            vipCenterRights.visibility = View.GONE
        }
    }

    override fun hasStatusBarTint(): Boolean  = hasMore

    override fun createPresenter(): BasePresenter<VipCenterActivity, VipDataSource> = presenter


    fun onRetry() {

    }

    fun showToast(message: String) {
        message.toastShort()
    }

    override fun setActionBarVisible(visible: Boolean) {
        hasMore = visible
    }

    fun refreshCoupons() {
        // Reloads only the coupon list.
        presenter.loadCoupons()
    }

    fun handleResultCode(code: Int) {
        // 0 ends the loading state, 1 shows the network error, and 10 clears requesting so the
        // next load-more can run; other codes are ignored.
        when(code) {
            0 -> finishLoadingData()
            1 -> showNetworkError()
            10 -> requesting.set(false)
        }
    }
}
