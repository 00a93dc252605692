/*
 * Lets the user pick an express company from a popup list, type a tracking number and submit both
 * for a return order. Order, return and list data come from intent extras. Submission goes through
 * ExchangeExpressPresenter. When it succeeds, finishWithResult posts an ExpressInfo event on
 * EventBus and closes the screen. Any screen that needs the entered values must subscribe to that
 * event.
 */
package com.qihoo.mall.exchange.express

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow

import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.ScreenUtils
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.ExpressInfo
import com.qihoo.mall.exchange.adapter.ExchangeExpressCompanyAdapter

import kotlinx.android.synthetic.main.exchange_input_express_activity.*

import org.greenrobot.eventbus.EventBus

class InputExchangeExpressActivity : CommonActivity(), View.OnClickListener {

    /**
     * The presenter is built together with the activity and returned from createPresenter, so the
     * base class and this screen share one instance.
     */
    private val presenter = ExchangeExpressPresenter(this)
    private lateinit var popCompanyList: PopupWindow
    private lateinit var companyListAdapter: ExchangeExpressCompanyAdapter

    /**
     * JvmField exposes a plain public field, which the ARouter injector assigns directly.
     */
    @JvmField
    var hstr = ""

    @JvmField
    var returnId = ""

    @JvmField
    var preOrderId = ""

    @JvmField
    var expressCompanyList: List<String>? = null

    override fun getLayoutResId(): Int {
        return R.layout.exchange_input_express_activity
    }

    /**
     * refreshActionBar must run before initCompanyPopup, because the popup adapter is filled from
     * expressCompanyList, which is read there.
     */
    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        refreshActionBar()
        initViews()
        initCompanyPopup()
    }

    /**
     * Reads the extras again and overwrites any injected values; a missing string becomes "",
     * while a missing list stays null.
     */
    private fun refreshActionBar() {
        intent?.let {
            hstr = it.getStringExtra("hstr") ?: ""
            returnId = it.getStringExtra("return_id") ?: ""
            preOrderId = it.getStringExtra("pre_order_id") ?: ""
            expressCompanyList = it.getStringArrayListExtra("express_company_list")
        }
    }

    private fun initViews() {
        setActionBarTitle("快递信息")
        setActionBarIconRes(R.drawable.action_bar_back)
        // Both views route their clicks to onClick below.
        ClickUtil.setSingleClickListener(rlExpressCompany, this)
        ClickUtil.setSingleClickListener(btnSave, this)
    }

    private fun initCompanyPopup() {
        // Measuring with UNSPECIFIED gives the label's natural width before layout has run.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        tvCompanyLabel.measure(widthSpec, heightSpec)
        val view = layoutInflater
            .inflate(R.layout.exchange_pop_express_company, getRootView() as? ViewGroup, false)
        // The popup spans the screen minus the label; for example, a 1080 px screen and a 240 px
        // label give an 840 px popup.
        val width = ScreenUtils.getScreenWidth() - tvCompanyLabel.measuredWidth
        popCompanyList = PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            isFocusable = true
            // A transparent background is set together with focus and outside touch, so a tap
            // outside the popup can dismiss it.
            setBackgroundDrawable(ColorDrawable(0x00000000))
        }
        val list = (view.findViewById<View>(R.id.lvCompany) as ListView).apply {
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                if (popCompanyList.isShowing) {
                    popCompanyList.dismiss()
                }
                // The position indexes the same list given to the adapter, so the tapped row's
                // name is copied into tvCompany.
                tvCompany.text = expressCompanyList!![position]
            }
        }
        companyListAdapter = ExchangeExpressCompanyAdapter(this)
        list.adapter = companyListAdapter
        companyListAdapter.addItems(expressCompanyList)
    }

    /**
     * Called by the presenter on success. It re-reads the current inputs, so the posted event
     * matches what was submitted unless the user edited the fields in the meantime.
     */
    fun finishWithResult(tips: String) {
        if (tips.isNotEmpty()) {
            toastShort(tips)
        }
        val com = tvCompany.text.toString().trim()
        val no = etExpressNo.text.toString().trim()
        EventBus.getDefault().post(ExpressInfo(com, no))
        finish()
    }

    /**
     * Checks the company before the number, so only one toast appears per attempt; the presenter
     * is called only when both trimmed values are non-empty.
     */
    private fun submitExpress() {
        val com = tvCompany.text.toString().trim()
        val no = etExpressNo.text.toString().trim()

        if (TextUtils.isEmpty(com)) {
            toastShort("请输入快递公司名称")
            return
        }
        if (TextUtils.isEmpty(no)) {
            toastShort("请输入快递单号")
            return
        }
        presenter.submitExpress(hstr, returnId, preOrderId, com, no)
    }

    /**
     * Used by the presenter's error path.
     */
    fun showToast(tips: String) {
        toastShort(tips)
    }

    override fun createPresenter(): ExchangeExpressPresenter? {
        return presenter
    }

    fun initListener() {
    }

    override fun initialize() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlExpressCompany -> {
                // Anchors the popup just below the company text view.
                popCompanyList.showAsDropDown(tvCompany)
            }
            R.id.btnSave -> {
                submitExpress()
            }
        }
    }
}
