/*
 * Shows a promotion's add-on products in a paged list, lets the user pick some, and submits the
 * choice to the cart. initViews wires the adapter, list and click listeners, then calls
 * showLoadingState, which requests page 1. Each successful response is bound through
 * renderExchange and bindExchange, and a full page of 20 items moves the shared page counter
 * forward so load-more fetches the next page. The shared count string feeds the "selected/total"
 * label. Submitting sends the selected ids, shows a toast, posts a TrolleyResultItem on the
 * default EventBus and dismisses the dialog.
 */
package com.qihoo.mall.trolley.dialog.exchange

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.trolley.Promotion
import com.qihoo.mall.data.trolley.TrolleyExchange
import com.qihoo.mall.data.trolley.TrolleyResult
import com.qihoo.mall.trolley.R
import com.qihoo.mall.trolley.TrolleyUrls
import com.qihoo.mall.trolley.result.TrolleyResultItem
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The promotion supplies the pid header for list requests, its current rule's until value, and the
 * JSON key used when submitting.
 */
class ExchangeDialog(context: Context, private val promotion: Promotion) : BaseSelectionDialog(context) {
    /**
     * 换购业务列表
     */
    private lateinit var exchangeAdapter: SelectableProductAdapter
    /**
     * 网络异常入口
     */
    private lateinit var networkErrorView: View
    /**
     * 加载进入
     */
    private lateinit var networkLoadingView: View
    /**
     * 列表当前页的index
     */
    private var page = 1
    /**
     * 可换购商品总数，服务端未返回时取列表条数
     */
    private var count = "NA"

    override fun getContentLayoutId(): Int = R.layout.trolley_exchange_dialog

    override fun showConfirmButton(): Boolean = false

    override fun getTitleResId(): Int = R.string.trolley_exchange_title

    override fun initViews() {

        //初始化换购的list列表
        exchangeAdapter = SelectableProductAdapter(context)
        // Rebuilds the label on every selection change, using count as last bound (still "NA"
        // before the first successful page); for example, 2 selected with count "5" gives
        // "已换购2/5件".
        exchangeAdapter.setSelectionListener {
            findViewById<TextView>(R.id.tvCount).text =
                    String.format("已换购%d/%s件", exchangeAdapter.getSelectedProducts().size ,count)
        }

        // RecyclerView 基础配置
        val exchangeList = findViewById<LoadMoreRecyclerView>(R.id.exchangeList)
        exchangeList.layoutManager = LinearLayoutManager(exchangeList.context, LinearLayoutManager.VERTICAL, false)
        exchangeList.addItemDecoration(DividerItemDecoration(exchangeList.context, 1, 0, DensityUtil2.dpToPx(15)))
        exchangeList.adapter = exchangeAdapter
        // Only fires a request when the adapter's loading-more flag is set, which onSuccess turns
        // on only after a page of 20 or more items.
        exchangeList.setOnLoadMoreListener {
            if (exchangeAdapter.isLoadingMore()) {
                // LoadMore 触发下一页请求
                loadExchanges(true)
            }
        }

        // 默认的网络异常展示
        val networkStatus = findViewById<View>(R.id.networkStatus)
        networkErrorView = networkStatus.findViewById(R.id.networkError)
        networkLoadingView = networkStatus.findViewById(R.id.networkLoading)
        // Tapping the error view restarts a first-page load, with taps closer than 800 ms apart
        // ignored.
        networkErrorView.setOnClickListener(ReloadClickListener(networkErrorView, delay = 800, dialog = this))
        //确认按钮 提交换购
        val confirm: TextView = findViewById(R.id.tvSure)
        confirm.setOnClickListener(SubmitClickListener(confirm, 800, this))
        //默认加载换购数据
        showLoadingState()
    }

    /**
     * 请求上架物的list列表
     */
    private fun loadExchanges(loadMore: Boolean = false) {
        // A fresh load restarts at page 1; load-more reuses the page that the previous onSuccess
        // already advanced.
        if (!loadMore) page = 1
        // When the promotion has no current rule item, the until header is sent as an empty
        // string.
        SimpleRequest.Builder(context, TrolleyExchange::class.java, null)
            .setUrl(TrolleyUrls.getMarkupItemsList())
            .addHeader("page", page.toString())
            .addHeader("pageSize", "20")
            .addHeader("pid",promotion.promotionId)
            .addHeader("until", promotion.curRuleItem?.until ?: "")
            .setCallback(object : ResponseCallback<TrolleyExchange> {
                override fun onError(error: HttpError) {
                    // Branches on the shared page value, not on loadMore: a failed first page
                    // shows the full error panel, while a failed later page keeps the list and
                    // shows a toast instead.
                    if (page == 1) {
                        showNetworkError()
                    } else {
                        (if (error.errorCode > 0 && !error.message.isNullOrBlank()) error.message else "网络连接异常")?.let {
                            toastShort(
                                it
                            )
                        }
                    }
                }

                override fun onSuccess(response: SimpleResult<TrolleyExchange>) {
                    // A null or empty list on page 1 counts as a failure; on later pages it only
                    // means there is nothing more to load.
                    if (response.data?.exchanges.isNullOrEmpty()) {
                        if (page == 1) {
                            showNetworkError()
                        } else {
                            exchangeAdapter.setLoadingMore(false)
                        }
                        return
                    }
                    renderExchange(response.data, loadMore)
                    // A full page of 20 suggests more data, so the page advances and load-more
                    // stays on. For example, page 1 returning 20 sets page to 2, and page 2
                    // returning 7 turns load-more off.
                    if ((response.data?.exchanges?.size ?: 0) >= 20) {
                        page += 1
                        exchangeAdapter.setLoadingMore(true)
                    } else {
                        exchangeAdapter.setLoadingMore(false)
                    }
                }
            }).build()
    }

    /**
     * 显示list列表
     */
    private fun renderExchange(exchange: TrolleyExchange?, loadMore: Boolean) {
        //网络异常
        networkErrorView.visibility = View.GONE
        //加载页面
        networkLoadingView.visibility = View.GONE
        //状态
        findViewById<View>(R.id.networkStatus).visibility = View.GONE
        // The status overlay is hidden before binding, so a list that loads after an earlier error
        // replaces the error panel.
        bindExchange(exchange, loadMore)
        // Clears the list's own loading indicator so it can trigger load-more again.
        findViewById<LoadMoreRecyclerView>(R.id.exchangeList).setIsLoadingMore(false)
    }

    /**
     * 绑定 List 数据，需要判断是否为 LoadMore
     */
    private fun bindExchange(exchange: TrolleyExchange?, loadMore: Boolean) {
        // Items are cleared only on a fresh load, so later pages add to the items already shown.
        if (!loadMore) exchangeAdapter.clearItems()
        exchangeAdapter.addItems(exchange?.exchanges, false)
        // Server info text shows the message area; blank or missing text hides it.
        if (!exchange?.info.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.exchangeMessageArea).visibility = View.VISIBLE
            findViewById<TextView>(R.id.exchangeMessage).text = exchange?.info
        } else {
            findViewById<LinearLayout>(R.id.exchangeMessageArea).visibility = View.GONE
        }
        // With no server count, the total is the adapter's item count, e.g. 40 after two full
        // pages gives "40".
        count = exchange?.count ?: exchangeAdapter.itemCount.toString()
        findViewById<TextView>(R.id.tvCount).text =   String.format("已换购%d/%s件", exchangeAdapter.getSelectedProducts().size ,count)
    }

    /**
     * 页面初始化 加载状态
     */
    private fun showLoadingState() {
        // Shows the spinner inside the status overlay, then requests the first page; initViews and
        // the reload listener both use this path.
        findViewById<View>(R.id.networkStatus).visibility = View.VISIBLE
        networkErrorView.visibility = View.GONE
        networkLoadingView.visibility = View.VISIBLE
        loadExchanges(false)
    }

    /**
     * 页面初始化 没有网络的状态
     */
    private fun showNetworkError() {
        findViewById<View>(R.id.networkStatus).visibility = View.VISIBLE
        networkErrorView.visibility = View.VISIBLE
        networkLoadingView.visibility = View.GONE
        // Also resets the list's loading flag, so a failed request does not leave it stuck in
        // loading.
        findViewById<LoadMoreRecyclerView>(R.id.exchangeList).setIsLoadingMore(false)
    }

    /**
     * 点击确认 加入购物车
     */
    private fun submitExchange() {
        // Maps each selected product id to the string "1".
        val itemInfoMap = JSONObject()
        exchangeAdapter.getSelectedProducts().forEach {
            itemInfoMap.put(it.id, "1")
        }
        // With no selection, the promotion id maps to an empty string, which the success toast
        // treats as cancelling the exchange.
        SimpleRequest.Builder(context, TrolleyResult::class.java, null)
            .setUrl(TrolleyUrls.getEditCart())
            .addHeader("edit", "choose_markup_item")
            .addHeader("fullMarkupItemInfo", JSONObject().put(promotion.promotionId, if(itemInfoMap.length()>0)itemInfoMap else "").toString())
            .setLoadingEnabled(true)
            .setCallback(object : ResponseCallback<TrolleyResult> {
                override fun onError(error: HttpError) {
                    (if (error.errorCode > 0 && !error.message.isNullOrBlank()) error.message else context.resources.getString(R.string.network_error))?.let {
                        toastShort(
                            it
                        )
                    }
                }

                override fun onSuccess(response: SimpleResult<TrolleyResult>) {
                    // The message depends on whether anything was selected when submitting, not on
                    // the response content.
                    toastShort(if(itemInfoMap.length()>0) "换购商品已成功加入购物车" else "您已取消换购")
                    // Other screens receive the new cart result through this EventBus event before
                    // the dialog closes.
                    EventBus.getDefault().post(TrolleyResultItem(response.data))
                    dismiss()
                }
            }).buildPost()
    }

    private class ReloadClickListener(private val target: View, private val delay: Long, private val dialog: ExchangeDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            val current = System.currentTimeMillis()
            // A click counts only if more than delay ms have passed since the last click recorded
            // for target; Checkable targets always pass. With 800, clicks at t and t+500 run only
            // the first.
            if (current - ClickUtil.getLastClickTime(target) > delay || target is Checkable) {
                ClickUtil.setLastClickTime(target, current)
                dialog.showLoadingState()
            }
        }
    }

    private class SubmitClickListener(private val target: TextView, private val delay: Long, private val dialog: ExchangeDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            val current = System.currentTimeMillis()
            // Same throttle as the reload listener, so rapid taps send at most one submit per 800
            // ms window.
            if (current - ClickUtil.getLastClickTime(target) > delay || target is Checkable) {
                ClickUtil.setLastClickTime(target, current)
                dialog.submitExchange()
            }
        }
    }
}
