/*
 * Shows one return-or-exchange request: it reads the request id from the launching intent, asks
 * DetailPresenter to load it, and `showDetail` fills the page from an ExchangeDetail, or switches
 * to the network-error state when it is null. The status history starts folded to its first three
 * entries and can be toggled, with `expanded` and `statusList` holding the toggle's state between
 * taps. The shipment section either offers an entry that opens the express route or shows the
 * stored company and tracking number. `onEventInputExpress` later replaces that section with
 * values from an ExpressInfo event, which the activity can receive only after `onPageReady` has
 * registered it with EventBus.
 */
package com.qihoo.mall.exchange.detail

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.text.util.Linkify
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.DateFormatter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.ExpressInfo
import com.qihoo.mall.exchange.R
import com.qihoo.mall.exchange.adapter.ExchangeDetailStatusAdapter
import com.qihoo.mall.exchange.adapter.ExchangeDetailUploadAdapter
import com.qihoo.mall.exchange.entity.ExchangeDetail
import com.qihoo.mall.exchange.entity.StatusItem
import kotlinx.android.synthetic.main.exchange_detail_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 退换货详情
 */
class ExchangeDetailActivity : CommonActivity(), View.OnClickListener {

    companion object

    /**
     * Built with this activity at construction; `createPresenter` returns this same instance, so
     * the base class and `loadDetail` share one presenter.
     */
    private var presenter = DetailPresenter(this)
    /**
     * True only while all status entries are shown; each accepted tap on the fold control flips
     * it.
     */
    private var expanded = false//状态列表是否展开
    private lateinit var uploadImageAdapter: ExchangeDetailUploadAdapter
    private lateinit var statusAdapter: ExchangeDetailStatusAdapter
    /**
     * Kept so the fold click handler rebuilds from the list of the most recent `showDetail` call.
     */
    private var statusList: List<StatusItem>? = null
    /**
     * Stays empty until `refreshActionBar` reads the intent, so that call must come before
     * `loadDetail`.
     */
    private var exchangeId: String = ""

    /**
     * Order matters: registering first lets events reach the page, the id must be read before
     * loading, and the adapters must exist before any result is rendered.
     */
    override fun onPageReady() {
        super.onPageReady()
        EventBus.getDefault().register(this)
        refreshActionBar()
        initViews()
        loadDetail()
    }

    /**
     * Copies the intent's "id" extra into `exchangeId`; if there is no intent, the id stays empty.
     */
    private fun refreshActionBar(){
        intent?.let {
            exchangeId = it.getStringExtra("id")
        }
    }

    private fun initViews() {
        setActionBarTitle("退换货详情")
        setActionBarIconRes(R.drawable.action_bar_back)
        statusAdapter = ExchangeDetailStatusAdapter(this)
        lvExpress.adapter = statusAdapter
        // The uploaded images scroll in one horizontal row.
        rvUploadImage.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        uploadImageAdapter = ExchangeDetailUploadAdapter(this)
        rvUploadImage.adapter = uploadImageAdapter
    }

    private fun loadDetail(){
        presenter.loadDetail(exchangeId)
    }

    /**
     * A null detail shows the network-error state and leaves every view as it was; otherwise each
     * section is filled in turn, and sections with empty data are hidden.
     */
    fun showDetail(detail: ExchangeDetail?){
        if (detail == null) {
            switchState(1)
        } else {
            switchState(0)
            tvStatus.text = detail.statusTxt
            statusList = detail.statusList
            //状态说明
            if (statusList != null && statusList!!.size > 3) {
                statusAdapter.reset(false)
                statusAdapter.addItems(statusList!!.subList(0, 3))
                tvStatusExpand.visibility = View.VISIBLE
                expanded = false
                tvStatusExpand.setText(R.string.unfold)
                val drawableR: Drawable? = ContextCompat.getDrawable(this, R.drawable.exchange_detail_status_expand)
                tvStatusExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableR, null)
                llStatusExpand.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val currentTimeMillis = System.currentTimeMillis()
                        // Debounce: a tap within 800 ms of the last recorded one is dropped unless
                        // the view is Checkable; taps at 1000 and 1500 ms give 500, which is
                        // dropped, while a tap at 1900 ms gives 900 and goes through.
                        if (currentTimeMillis - ClickUtil.getLastClickTime(llStatusExpand) <= 800 && llStatusExpand !is Checkable) {
                            return
                        }
                        // The time is recorded only for accepted taps, so the next 800 ms window
                        // counts from the last tap that went through.
                        ClickUtil.setLastClickTime(llStatusExpand, currentTimeMillis)
                        if (!expanded) {
                            statusAdapter.reset(false)
                            statusAdapter.addItems(statusList)
                            tvStatusExpand.setText(R.string.fold)
                            val drawableR: Drawable? = ContextCompat.getDrawable(this@ExchangeDetailActivity, R.drawable.exchange_detail_status_packup)
                            tvStatusExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableR, null)
                        } else {
                            statusAdapter.reset(false)
                            statusAdapter.addItems(statusList!!.subList(0, 3))
                            tvStatusExpand.setText(R.string.unfold)
                            val drawableR: Drawable? = ContextCompat.getDrawable(this@ExchangeDetailActivity, R.drawable.exchange_detail_status_expand)
                            tvStatusExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableR, null)
                        }
                        expanded = !expanded
                    }
                })
            } else {
                // Three or fewer entries are all shown and the fold control is hidden.
                statusAdapter.reset(false)
                statusAdapter.addItems(statusList)
                tvStatusExpand.visibility = View.GONE
            }
            //退换货原因
            tvReturnReason.text = detail.returnReason
            //退换货描述
            tvReturnDesc.visibility = if (TextUtils.isEmpty(detail.returnDesc)) View.GONE else View.VISIBLE
            // The text is set even when the view is hidden, so this view always holds the latest
            // description.
            tvReturnDesc.text = detail.returnDesc
            uploadImageAdapter.replaceImages(detail.returnImgUrls, true)

            tvNextOrderId.text = String.format(getString(R.string.exchange_detail_next_order_id), detail.nextOrderId)
            tvOrderId.text = String.format(getString(R.string.exchange_detail_order_id), detail.preOrderId)
            // `createTime` is treated as seconds and multiplied to milliseconds before formatting;
            // for example, 1,600,000,000 becomes 1,600,000,000,000.
            tvCreateTime.text = String.format(getString(R.string.exchange_detail_create_time), DateFormatter.formatTime(detail.createTime * 1000))
            // Only type 1 gets the return label; any other value shows the exchange label.
            tvType.text = String.format(getString(R.string.exchange_detail_type), getString(if (detail.type == 1) R.string.exchange_detail_type_return else R.string.exchange_detail_type_change))

            tvAddress.text = String.format(
                getString(R.string.exchange_detail_return_address),
                "${detail.userProvince} ${detail.userCity} ${detail.userCounty} ${detail.userAddress}"
            )
            tvRealName.text = String.format(getString(R.string.exchange_detail_return_realname), detail.realName)
            tvPhone.text = String.format(getString(R.string.exchange_detail_return_phone), detail.mobile)
            //物流信息
            if (detail.canModifyExpress == 1
                && detail.expressCompany.isNullOrEmpty()
                && detail.expressNo.isNullOrEmpty()) {
                llExpress.visibility = View.VISIBLE
                tvExpressCompany.visibility = View.GONE
                tvExpressNo.visibility = View.GONE
                llExpress.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        var currentTimeMillis = System.currentTimeMillis()
                        if (currentTimeMillis - ClickUtil.getLastClickTime(llExpress) <= 800 && llExpress !is Checkable) {
                            return
                        }
                        ClickUtil.setLastClickTime(llExpress, currentTimeMillis)
                        // Opens the express route with the hstr value, the request id, the
                        // original order id and the list of carriers to choose from.
                        ARouter.getInstance().build("/exchange/express")
                            .withString("hstr", detail.hstr)
                            .withString("return_id", detail.id)
                            .withString("pre_order_id", detail.preOrderId)
                            .withStringArrayList("express_company_list", detail.expressCompanyList)
                            .navigation(this@ExchangeDetailActivity)
                    }
                })
            } else {
                llExpress.visibility = View.GONE
                // Company and tracking number are shown or hidden each on its own, so either can
                // appear without the other.
                if (detail.expressCompany.isNullOrEmpty()){
                    tvExpressCompany.visibility = View.GONE
                } else {
                    tvExpressCompany.visibility = View.VISIBLE
                    tvExpressCompany.text = String.format("物流公司：%s", detail.expressCompany)
                }
                if (detail.expressNo.isNullOrEmpty()){
                    tvExpressNo.visibility = View.GONE
                } else {
                    tvExpressNo.visibility = View.VISIBLE
                    tvExpressNo.text = String.format("快递单号：%s", detail.expressNo)
                }
            }
            //商家地址
            if (detail.returnAddress.isNullOrEmpty()) {
                tvSellerAddress.visibility = View.GONE
            } else {
                tvSellerAddress.visibility = View.VISIBLE
                // The link mask is set before the text so that web links, emails, map addresses
                // and phone numbers in the address become tappable.
                tvSellerAddress.autoLinkMask = (Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.MAP_ADDRESSES or Linkify.PHONE_NUMBERS)
                // "<br />" tags from the data are turned into line breaks.
                tvSellerAddress.text = detail.returnAddress?.replace("<br />","\n")
            }
            //商家备注
            if (detail.memo.isNullOrEmpty()){
                tvSellerComment.visibility = View.GONE
            } else {
                tvSellerComment.visibility = View.VISIBLE
                tvSellerComment.text = String.format(getString(R.string.exchange_detail_seller_comment), detail.memo)
            }

            // The seller block is hidden only when both the address and the memo are empty.
            if (detail.returnAddress.isNullOrEmpty() && detail.memo.isNullOrEmpty()){
                llAfterSaleReceive.visibility = View.GONE
            } else {
                llAfterSaleReceive.visibility = View.VISIBLE
            }

        }
    }

    override fun initialize() {
        loadDetail()
    }

    override fun getLayoutResId(): Int {
        return R.layout.exchange_detail_activity
    }

    /**
     * 0 ends the loading state and 1 shows the network error; any other value does nothing.
     */
    fun switchState(state: Int) {
        when (state) {
            0 -> finishLoadingData()
            1 -> showNetworkError()
        }
    }

    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): BasePresenter<ExchangeDetailActivity, ExchangeDetailModel> {
        return presenter
    }

    /**
     * Delivered on the main thread, since it changes views; it shows both express fields even if a
     * value is empty, and hides the entry for adding them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventInputExpress(ev: ExpressInfo) {
        llExpress.visibility = View.GONE
        tvExpressCompany.visibility = View.VISIBLE
        tvExpressCompany.text = String.format("物流公司：%s", ev.expressCompany)
        tvExpressNo.visibility = View.VISIBLE
        tvExpressNo.text = String.format("快递单号：%s", ev.expressNo)
    }

    override fun onClick(view: View?) {
        val id = view!!.id
    }


}
