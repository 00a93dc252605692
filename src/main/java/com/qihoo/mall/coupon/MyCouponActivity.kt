/*
 * Hosts the coupon tabs in a view pager under an action bar with a back icon and a rules subtitle.
 * When the page is ready it injects couponTab from the intent. It then adds three
 * CouponListFragment tabs, for unused, used and expired coupons, and opens the pager page that
 * couponTab names.
 */
package com.qihoo.mall.coupon

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.coupon.ui.CouponPagerAdapter
import kotlinx.android.synthetic.main.coupon_activity_my.*

class MyCouponActivity : CommonActivity() {

    private lateinit var adapter: CouponPagerAdapter

    // Filled from the "coupon_tab" intent extra
    @JvmField
    var couponTab: Int = 0

    private fun refreshActionBar() {
        setActionBarTitle("我的优惠券")
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarSubtitle("使用说明")

        adapter = CouponPagerAdapter(this, supportFragmentManager)

        addTabFragments()

        couponViewPager.adapter = adapter
        couponTabLayout.setViewPager(couponViewPager)
        // couponTab is used as a pager index, not as a fragment tab value. The pages hold tab
        // values 0, 2 and 3, so an extra of 1 opens the used page and 2 opens the expired page.
        couponViewPager.currentItem = couponTab
        // A limit of three covers all three pages, so switching tabs keeps each fragment's loaded
        // list.
        couponViewPager.offscreenPageLimit = 3
    }

    override fun createPresenter(): BasePresenter<*, *>? {
        return null
    }

    private fun addTabFragments() {
        val data = Bundle()
        data.putInt("coupon_tab", 0)
        adapter.addTab(CouponListFragment::class.java.name, data)

        val data2 = Bundle()
        data2.putInt("coupon_tab", 2)
        adapter.addTab(CouponListFragment::class.java.name, data2)

        val data3 = Bundle()
        data3.putInt("coupon_tab", 3)
        adapter.addTab(CouponListFragment::class.java.name, data3)
    }

    fun onDataError() {

    }

    override fun onPageReady() {
        super.onPageReady()
        // Must run before refreshActionBar, which reads couponTab to choose the first page.
        ARouter.getInstance().inject(this)
        finishLoadingData()
        refreshActionBar()
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "my_coupons")
    }

    override fun getLayoutResId(): Int {
        return R.layout.coupon_activity_my
    }

    override fun initialize() {

    }

    override fun onForward() {
        super.onForward()
        // Sends the coupon rule URL to the same IRedirect service that link spans use.
        val href = CouponUrls.INSTANCE.couponRuleUrl
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, href)
    }


}
