/*
 * Shows the user's appointments as a paged list with pull-to-refresh and load-more. The activity
 * owns the page number and asks the presenter for that page. The result arrives in
 * onAppointmentsLoaded, or in setLoadState on error; these fill the adapter, track whether more
 * pages exist, swap between the list and the empty layout, and roll the page back on failure or on
 * an empty later page. refreshActionBar creates the adapter that these handlers dereference.
 */
package com.qihoo.mall.appointment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.appointment.adapter.AppointmentAdapter
import com.qihoo.mall.appointment.entity.AppointmentList
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import kotlinx.android.synthetic.main.appointment_activity_my.*

class MyAppointmentActivity : CommonActivity(), View.OnClickListener {

    private var adapter: AppointmentAdapter? = null
    // Page to request next, starting at 1; it is reset on refresh, raised by load-more, and
    // lowered again when that page fails or comes back empty.
    private var page = 1

    private var presenter: AppointmentPresenter = AppointmentPresenter(this)

    override fun initialize() {
        super.initialize()
        loadPage()
    }

    override fun getLayoutResId(): Int {
        return R.layout.appointment_activity_my
    }


    override fun onPageReady() {
        super.onPageReady()
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "my_reservation")
        refreshActionBar()
        loadPage()
    }

    private fun refreshActionBar() {
        setActionBarTitle("我的预约")
        setActionBarIconRes(R.drawable.action_bar_back)

        refreshLayout.setOnStartListener(object : StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                page = 1
                loadPage()
            }
        })

        val layoutManager = LinearLayoutManager(this)
        recycleView.setLayoutManager(layoutManager)
        adapter = AppointmentAdapter(this)
        recycleView.setAdapter(adapter)

        recycleView.setOnLoadMoreListener(object : LoadMoreRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                // Advances only when the last result reported more data, so load-more at the end
                // of the list sends no request.
                if (adapter!!.isHasMore()) {
                    page++
                    loadPage()
                }
            }
        })

        emptyLayout.visibility = View.GONE
        showEmptyView()
    }

    private fun showEmptyView() {
        val mRoot = getEmptyView()
        val ivEmpty: ImageView? = mRoot?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmpty: TextView? = mRoot?.findViewById<TextView>(R.id.tvEmpty)
        val btnAction: TextView? = mRoot?.findViewById<TextView>(R.id.btnAction)
        // The action button is hidden, but its text and single-click listener are still set, so if
        // it is shown it routes to onClick.
        btnAction?.visibility = View.GONE
        tvEmpty?.setText(R.string.appointment_my_appointment_empty)
        ivEmpty?.setImageResource(R.drawable.appointment_empty_guide)
        btnAction?.setText(R.string.appointment_goto_appointment)
        btnAction?.let { ClickUtil.setSingleClickListener(it, this) }
    }

    private fun loadPage() {
        recycleView.setIsLoadingMore(true)
        presenter.requestPage(page.toString() + "")
    }

    fun initListener() {

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnAction) {
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, AppointmentUrls.INSTANCE.yuyueUrl)
        }

    }

    override fun createPresenter(): BasePresenter<MyAppointmentActivity, AppointmentModel>? {
        return presenter
    }

    fun onAppointmentsLoaded(list: AppointmentList?) {
        // A null body is handled as a failed request, including the page rollback in setLoadState.
        if (list == null) {
            setLoadState(1)
            return
        } else {
            setLoadState(0)
        }
        // Only an empty first page switches to the empty layout; an empty later page keeps the
        // list and ends paging below.
        if (page == 1 && list.book.isNullOrEmpty()) {
            refreshLayout.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
            return
        } else {
            refreshLayout.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }
        val dataList = list.book
        if (dataList != null && !dataList.isEmpty()) {
            if (page != 1) {
                adapter!!.addItems(dataList, true)
                // Any non-empty later page keeps hasMore true; paging stops only when a later page
                // returns nothing.
                adapter!!.setHasMore(true)
            } else {
                adapter!!.clearItems(false)
                adapter!!.addItems(dataList, true)

                // A first page of 10 or more items assumes more may follow; 7 items, for example,
                // set hasMore false and the footer shows the end state.
                if (dataList.size >= 10) {
                    adapter!!.setHasMore(true)
                } else {
                    adapter!!.setHasMore(false)
                }
            }
        } else {
            if (page > 1) {
                // Steps back so the next load-more asks for the same page again; an empty page 3,
                // for example, leaves page at 2.
                --page
                adapter!!.setHasMore(false)
            }
        }
    }

    // state 0: data loaded, 1: request failed
    fun setLoadState(state: Int) {
        if (recycleView != null) {
            recycleView.setIsLoadingMore(false)
        }
        when (state) {
            0 -> {
                finishLoadingData()
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh()
                }
            }
            1 -> {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh()
                }
                // A first-page failure shows the network error view; a later-page failure only
                // rolls page back so load-more retries it.
                if (page == 1) {
                    showNetworkError()
                } else if (page > 1) {
                    --page
                }
            }
        }

    }


}
