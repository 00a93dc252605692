/*
 * Hosts the order list screen: a ViewPager of OrderListFragment tabs, each given an order_type and
 * linked to a SmartTabLayout. When the page is ready, ARouter injection sets orderTab first. The
 * action bar, adapter and tabs are then built and the pager jumps to that tab. A later intent only
 * moves the pager.
 */
package com.qihoo.mall.order

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.order.adapter.OrderTabsAdapter
import com.qihoo.mall.uikit.widget.smarttablayout.SmartTabLayout

class MyOrderActivity : CommonActivity() {

    private lateinit var adapter: OrderTabsAdapter


    override fun getLayoutResId(): Int {
        return R.layout.order_activity_my
    }

    override fun onPageReady() {
        super.onPageReady()
        // Must run before refreshActionBar so that currentItem uses the injected orderTab.
        ARouter.getInstance().inject(this)
        finishLoadingData()
        refreshActionBar()
    }

    override fun initialize() {

    }

    override fun createPresenter(): BasePresenter<*, *>? {
        return null
    }

    // Filled from the "order_tab" extra by the ARouter syringe and by onNewIntent
    @JvmField
    var orderTab = 0

    private fun refreshActionBar() {
        setActionBarTitle("我的订单")
        setActionBarIconRes(R.drawable.action_bar_back)
        adapter = OrderTabsAdapter(
            this,
            findViewById<ViewPager>(R.id.orderViewPager).id,
            supportFragmentManager
        )
        addFragments()
        findViewById<ViewPager>(R.id.orderViewPager).adapter = adapter
        findViewById<SmartTabLayout>(R.id.orderTabLayout).setViewPager(findViewById(R.id.orderViewPager))
        // orderTab is a pager index, not an order_type.
        findViewById<ViewPager>(R.id.orderViewPager).currentItem = orderTab
        // Keeps up to five pages on each side alive, which covers all five or six tabs from any
        // position.
        findViewById<ViewPager>(R.id.orderViewPager).offscreenPageLimit = 5
    }

    /**
     * Adds tabs in this order: -1, 0, 1, 3, then 5 only when the config's discussable is "1", then
     * 4. The optional tab shifts the last one, so type 4 sits at index 5 with it and at index 4
     * without it.
     */
    private fun addFragments() {

        val bundleAll = Bundle()
        bundleAll.putInt("order_type", -1)
        adapter.addFragment(OrderListFragment::class.java.name, bundleAll)

        val bundleNotPay = Bundle()
        bundleNotPay.putInt(
            "order_type",
            0
        )
        adapter.addFragment(OrderListFragment::class.java.name, bundleNotPay)

        val bundleNotDelivered = Bundle()
        bundleNotDelivered.putInt(
            "order_type",
            1
        )
        adapter.addFragment(OrderListFragment::class.java.name, bundleNotDelivered)

        val bundleNotCheckout = Bundle()
        bundleNotCheckout.putInt(
            "order_type",
            3
        )
        adapter.addFragment(OrderListFragment::class.java.name, bundleNotCheckout)

        if (AirConfig.getConfig()?.discussable == "1") {
            val bundleNotCheckout = Bundle()
            bundleNotCheckout.putInt(
                "order_type",
                5
            )
            adapter.addFragment(OrderListFragment::class.java.name, bundleNotCheckout)
        }

        val bundleFinish = Bundle()
        bundleFinish.putInt(
            "order_type",
            4
        )
        adapter.addFragment(OrderListFragment::class.java.name, bundleFinish)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            // Unlike injection, a missing extra here resets the pager to tab 0.
            orderTab = getIntExtra("order_tab", 0)
            findViewById<ViewPager>(R.id.orderViewPager).currentItem = orderTab
        }

    }

}
