/*
 * Shows a paged coupon list in a selection dialog, fetching each page from requestUrl with one
 * caller-given header plus page and version headers. initViews sets up the list and the status
 * views, then calls showLoadingState, which starts the first load. Later pages come from the
 * list's load-more callback, and a tap on the error view reloads from page one. currentPage is
 * shared by all loads: a fresh load resets it to 1, and each non-empty response advances it. The
 * response handlers use the lateinit adapter and status views, so initViews must run before any
 * load completes.
 */
package com.qihoo.mall.takecoupon

import android.app.Activity
import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.data.coupon.PagedCouponList
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

class TakeCouponDialog(val activity: Activity, private val requestKey: String, private val requestValue: String, private val requestUrl: String) : BaseSelectionDialog(activity) {

    override fun getContentLayoutId() = R.layout.take_coupon_dialog

    override fun getTitleResId() = R.string.take_coupon_title

    private lateinit var couponAdapter: CouponAdapter
    /**
     * Next page to request. It is 1 for a fresh load and is incremented only after a page with at
     * least one coupon arrives, so a failed or empty page leaves it unchanged.
     */
    private var currentPage = 1
    private lateinit var networkErrorView: View
    private lateinit var networkLoadingView: View

    /**
     * dismissLoading makes both callbacks close a LoadingDialog for this context. isLoadMore keeps
     * currentPage and appends results instead of restarting. Example: after pages 1 and 2 have
     * loaded, currentPage is 3, so a load-more requests page 3, while loadCoupons() with no
     * arguments requests page 1 again.
     */
    fun loadCoupons(dismissLoading: Boolean = false, isLoadMore: Boolean = false) {
        // Marks the list busy before the request. onCouponsLoaded or showErrorState clears it
        // again.
        findViewById<LoadMoreRecyclerView>(R.id.couponDialogList).setIsLoadingMore(true)
        if (!isLoadMore) {
            currentPage = 1
        }
        SimpleRequest.Builder(context, PagedCouponList::class.java)
            .setUrl(requestUrl)
            .addHeader(requestKey, requestValue)
            .addHeader("page", currentPage.toString())
            .addHeader("version", "1.0")
            .setCallback(object : ResponseCallback<PagedCouponList> {
                override fun onError(error: HttpError) {
                    if (dismissLoading) {
                        LoadingDialog.dismissFor(context)
                    }
                    // An error code of zero or below, or a blank message, falls back to the fixed
                    // text. Otherwise the server's message is shown.
                    val message = if (error.errorCode <= 0) {
                        "网络连接异常"
                    } else if (error.message.isNullOrBlank()) {
                        "网络连接异常"
                    } else {
                        error.message
                    }
                    message?.toastShort()
                    // Any request error closes the whole dialog instead of showing the retry view.
                    dismiss()
                }

                override fun onSuccess(response: SimpleResult<PagedCouponList>) {
                    if (dismissLoading) {
                        LoadingDialog.dismissFor(context)
                    }
                    // A null data object, a null list and an empty list are all treated as no
                    // coupons.
                    if (response.data?.coupons.isNullOrEmpty()) {
                        // An empty first page leaves nothing to show, so the error view with its
                        // retry tap appears. An empty later page instead turns off the adapter's
                        // load-more state.
                        if (currentPage == 1) {
                            showErrorState()
                        } else {
                            couponAdapter.setLoadingMore(false)
                        }
                    } else {
                        // Advanced before rendering so that the next load-more asks for the
                        // following page.
                        currentPage++
                        onCouponsLoaded(response.data?.coupons, isLoadMore)
                    }
                }
            })
            .build()
    }

    private fun onCouponsLoaded(coupons: List<Coupon>?, isLoadMore: Boolean) {
        networkErrorView.visibility = View.GONE
        networkLoadingView.visibility = View.GONE
        // Hides the status container that showLoadingState and showErrorState make visible.
        findViewById<View>(R.id.couponDialogNetworkStatus).visibility = View.GONE

        setCoupons(coupons, isLoadMore)
        findViewById<LoadMoreRecyclerView>(R.id.couponDialogList).setIsLoadingMore(false)
    }

    private fun setCoupons(coupons: List<Coupon>?, isLoadMore: Boolean) {
        // A fresh load replaces the list; a load-more appends to it.
        if (!isLoadMore) {
            couponAdapter.clearItems()
        }
        couponAdapter.addItems(coupons, false)
        // Re-arms the adapter's load-more state after each non-empty page. onLoadMore checks
        // isLoadingMore before it fetches.
        couponAdapter.setLoadingMore(true)
    }

    override fun initViews() {
        couponAdapter = CouponAdapter(this)
        val list = findViewById<LoadMoreRecyclerView>(R.id.couponDialogList)
        list.layoutManager = LinearLayoutManager(list.context, RecyclerView.VERTICAL, false)
        list.addItemDecoration(DividerItemDecoration(list.context, RecyclerView.VERTICAL,
            0, DensityUtil2.dpToPx(12.5f)))
        list.adapter = couponAdapter
        list.setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // Keeps the list from fetching when the adapter is not in its load-more state,
                // such as after an empty later page.
                if (couponAdapter.isLoadingMore()) {
                    loadCoupons(isLoadMore = true)
                }
            }
        })

        val networkStatusView = findViewById<View>(R.id.couponDialogNetworkStatus)
        networkErrorView = networkStatusView.findViewById(R.id.networkError)
        networkLoadingView = networkStatusView.findViewById(R.id.networkLoading)
        // The 800 ms interval keeps rapid taps on the error view from starting several reloads.
        networkErrorView.setOnClickListener(ThrottledClickListener(networkErrorView, 800, this))

        // Starts the first page load as soon as the views exist.
        showLoadingState()
    }

    // Ignores repeated clicks within intervalMillis, except on checkable views.
    private class ThrottledClickListener(private val targetView: View, private val intervalMillis: Long, private val dialog: TakeCouponDialog) : View.OnClickListener {

        /**
         * Compares against the last click time that ClickUtil stores for this view. Example: taps
         * at 1000 and 1500 ms are 500 ms apart, which is not over 800, so the second tap is
         * ignored.
         */
        override fun onClick(v: View?) {
            val nowTime = System.currentTimeMillis()
            val lastTime = ClickUtil.getLastClickTime(targetView)
            val needUpdate = targetView is Checkable || nowTime - lastTime > intervalMillis

            if (needUpdate) {
                ClickUtil.setLastClickTime(targetView, nowTime)
                dialog.showLoadingState()
            }
        }
    }

    /**
     * Shows the spinner and starts a fresh page-one load with default arguments, so no
     * LoadingDialog is dismissed when it finishes.
     */
    private fun showLoadingState() {
        findViewById<View>(R.id.couponDialogNetworkStatus).setVisibility(View.VISIBLE)
        networkErrorView.setVisibility(View.GONE)
        networkLoadingView.setVisibility(View.VISIBLE)
        loadCoupons()
    }

    private fun showErrorState() {
        findViewById<View>(R.id.couponDialogNetworkStatus).setVisibility(View.VISIBLE)
        networkErrorView.setVisibility(View.VISIBLE)
        networkLoadingView.setVisibility(View.GONE)
        // Clears the busy flag set at the start of loadCoupons.
        findViewById<LoadMoreRecyclerView>(R.id.couponDialogList).setIsLoadingMore(false)
    }
}
