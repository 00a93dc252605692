/*
 * Shows the payment-success screen: a header with the order summary and notice, a two-column grid
 * of recommended products, and an optional jackpot dialog. onPageReady injects the intent extras
 * first. It then builds the list and header from them and asks the presenter for recommendations,
 * which come back through showRecommend. After that it shows the jackpot dialog. Header buttons
 * route to the order list or home, and product taps route by the product's group flag.
 */
package com.qihoo.mall.payresult.success

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.network.HttpError
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.decoration.AlternatingSpacingDecoration
import com.qihoo.mall.common.iService.IDialog
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.notice.Notice
import com.qihoo.mall.data.order.OrderForPay
import com.qihoo.mall.data.product.SimpleProductE
import com.qihoo.mall.pay.data.Jackpot
import com.qihoo.mall.payresult.PayResultUrls
import com.qihoo.mall.payresult.R
import com.qihoo.mall.payresult.adapter.PaySuccessAdapter
import com.qihoo.mall.payresult.entity.JackPotJump
import com.qihoo.mall.payresult.entity.RecProductResult
import kotlinx.android.synthetic.main.pay_success_activity.*

class PaySuccessActivity : CommonActivity(), View.OnClickListener {

    @JvmField
    var orderId: String? = null

    @JvmField
    var amount: String? = null

    // Injection uses this value as the fallback for getLongExtra, so an absent "order_time" leaves
    // 0.
    @JvmField
    var orderTime: Long? = 0L

    @JvmField
    var orderExpress: String? = null

    // Filled from the Serializable "jackpot" extra, and read only by showJackpot.
    @JvmField
    var jackpot: Jackpot? = null

    @JvmField
    var notice: Notice? = null

    // Created together with the activity, and createPresenter returns this same instance, so the
    // base class and loadRecommend share one presenter.
    private val presenter = PaySuccessPresenter(this)

    // Created in refreshActionBar. The scroll listener and showRecommend both need it, so
    // refreshActionBar must run before loadRecommend.
    private lateinit var adapter: PaySuccessAdapter
    private var orderForPay: OrderForPay? = null

    fun initData() {

    }

    override fun createPresenter(): BasePresenter<PaySuccessActivity, RecProductLoader>? {
        return presenter
    }

    override fun onPageReady() {
        super.onPageReady()
        // Must precede refreshActionBar and showJackpot, which read orderId, amount, orderTime,
        // orderExpress, notice and jackpot.
        ARouter.getInstance().inject(this)
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "pay_success")
        refreshActionBar()
        loadRecommend()
        showJackpot()
        initListeners()
    }

    private fun loadRecommend() {
        presenter.loadRecommend()
    }

    private fun refreshActionBar() {
        finishLoadingData()
        setActionBarTitle("支付成功")
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarTextColor(R.drawable.action_bar_start_home)
        adapter = PaySuccessAdapter(this)
        val layoutManager = GridLayoutManager(this, 2)
        // With 2 spans, position 0 fills a whole row. Positions 1 and 2 share the next row, then 3
        // and 4, and so on.
        layoutManager.spanSizeLookup = HeaderSpanSizeLookup()
        layoutManager.orientation = GridLayoutManager.VERTICAL
        rvRecommend.layoutManager = layoutManager
        rvRecommend.adapter = adapter
        rvRecommend.addItemDecoration(
            AlternatingSpacingDecoration(
                resources.getDimensionPixelSize(
                    R.dimen.spacing_8
                ), resources.getDimensionPixelSize(R.dimen.spacing_6), true
            )
        )
        rvRecommend.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Compares screen Y coordinates. With the header at y=300 and the tip at y=320,
                // 300 <= 320, so the tip shows. If headerView is null, location1 stays at 0 and
                // the tip shows whenever its own y is at least 0.
                var location1 = IntArray(2)
                var location2 = IntArray(2)
                var head = adapter.headerView
                head?.getLocationOnScreen(location1)
                layoutFloatTip.getLocationOnScreen(location2)
                // Show the floating tip once the header has scrolled up to it
                layoutFloatTip.visibility = if (location1[1] <= location2[1]) View.VISIBLE else View.GONE
            }
        })
        adapter.setClickListener(this)
        adapter.setOnItemClickListener(object : PaySuccessAdapter.OnItemClickListener {
            override fun onItemClick(product: SimpleProductE?, position: Int) {
                product?.run {
                    // A nonzero flag sends jumpUrl to the IRedirect service. Zero opens the
                    // "/product/product" route with the product id.
                    if (flagForGroup != 0) {
                        ARouter.getInstance().navigation(IRedirect::class.java).navigate(
                            this@PaySuccessActivity,
                            jumpUrl
                        )
                    } else {
                        ARouter.getInstance().build("/product/product").withString("id", id)
                            .navigation(this@PaySuccessActivity)
                    }
                }
            }
        })
        // A null orderId or amount becomes an empty string. orderExpress and orderTime are passed
        // as they are, nulls included.
        orderForPay = OrderForPay(
            orderId ?: "",
            amount ?: "",
            orderExpress,
            orderTime
        )
        adapter.setOrderAndNotice(orderForPay, notice, true)
    }

    private fun showJackpot() {
        // A null jackpot shows nothing. Each early return below leaves showJackpot, because run is
        // inline.
        jackpot?.run {
            val status = status
            val pic = pic
            val token = token
            if (status == 0) {
                return
            }
            if (pic.isNullOrBlank()) {
                return
            }
            if (token.isNullOrBlank()) {
                return
            }
            // The dialog shows pic. The block posts to the lucky-draw URL with the token header.
            // Only a successful response with a non-blank url redirects and dismisses the dialog;
            // an error or a blank url leaves it open.
            ARouter.getInstance().navigation(IDialog::class.java).showDialog(this@PaySuccessActivity, pic) {
                dialog->
                SimpleRequest.Builder(this@PaySuccessActivity, JackPotJump::class.java).setUrl(PayResultUrls.INSTANCE.luckyDrawUrl).setLoadingEnabled(true).addHeader("token", token)
                    .setCallback(object : ResponseCallback<JackPotJump> {
                        override fun onError(error: HttpError) {}

                        override fun onSuccess(response: SimpleResult<JackPotJump>) {
                            if (response.data?.url.isNullOrBlank()) {
                                return
                            }
                            ARouter.getInstance().navigation(IRedirect::class.java).navigate(this@PaySuccessActivity, response.data?.url)
                            dialog.dismiss()
                        }
                    }).buildPost()
            }
        }
    }

    private fun initListeners() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.pay_success_activity
    }

    fun showRecommend(result: RecProductResult?) {
        // Null, or a result with no products, hides the header and adds nothing. Otherwise the
        // header shows and the products are added.
        if (result == null || (result.data).isNullOrEmpty()) {
            adapter.headerView?.visibility = View.GONE
            return
        }
        adapter.headerView?.visibility = View.VISIBLE
        adapter.addProducts(result.data, true)
    }

    override fun onClick(v: View) {
        // These ids reach this method through adapter.setClickListener(this), since the buttons
        // sit in the adapter's header.
        when (v.id) {
            R.id.tvToOrder -> goToOrders()
            R.id.tvToHome -> goToHome()
        }
    }

    // Opens the order list on tab 2 and finishes this screen. goToHome leaves this screen open.
    private fun goToOrders() {
        ARouter.getInstance().build("/order/myOrders")
            .withInt("order_tab", 2)
            .navigation(this)
        finish()
    }

    private fun goToHome() {
        ARouter.getInstance().build("/entry/bundle")
            .withInt("tab", 0)
            .navigation(this)
    }

    // The base class's forward action leads home.
    override fun onForward() {
        super.onForward()
        goToHome()
    }

    /**
     * span=2的布局，只有第一条占据2格(一整行)，其他都占据1格
     * */
    class HeaderSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (position == 0) 2 else 1
        }
    }

}
