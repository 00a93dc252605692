/*
 * Shows the products that a coupon can be used on, in a two-column grid with pull-to-refresh.
 * onPageReady injects couponId from the intent, sets up the action bar, list and empty view, and
 * then asks the presenter for products. The presenter answers through showProducts, or through
 * updateLoadState(1) on an HTTP error. showProducts replaces the adapter's content and settles the
 * refresh and loading indicators. Every load path goes through loadProducts, which needs couponId
 * to be non-null, so injection has to come before the first load.
 */
package com.qihoo.mall.coupon.product

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.decoration.AlternatingSpacingDecoration
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.coupon.R
import com.qihoo.mall.coupon.ui.ProductAdapter
import com.qihoo.mall.data.product.SimpleProductI
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener

class CouponProductListActivity:CommonActivity(),View.OnClickListener {

    /**
     * ARouter injection writes this field from the "coupon_id" extra, so it is null when that
     * extra is missing.
     */
    @JvmField
    var couponId :String? = "";
    /**
     * Created together with the activity and passed this activity as its view; createPresenter
     * hands the framework this same instance.
     */
    private var presenter: CouponProductPresenter = CouponProductPresenter(this)
    private var adapter:ProductAdapter?= null

    override fun getLayoutResId() = R.layout.coupon_activity_product_list

    override fun onPageReady() {
        super.onPageReady()
        // Must run before loadProducts, otherwise the request would use the "" default instead of
        // the coupon id from the intent.
        ARouter.getInstance().inject(this)
        refreshActionBar()
        loadProducts()
    }

    override fun initialize() {
        loadProducts()
    }

    private fun refreshActionBar() {
        setActionBarTitle("使用优惠券")
        setActionBarIconRes(R.drawable.action_bar_back)
        val refreshLayout: SmartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)

        // Every pull-down sends the request again; the spinner is stopped in updateLoadState once
        // the result or error arrives.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadProducts()
            }
        })


        adapter = ProductAdapter(this)
        // Two columns per row, with items flowing top to bottom.
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        //重设布局管理器
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.recycleView).apply {
            this.adapter = this@CouponProductListActivity.adapter
        }
        // Spacing values come from the spacing_8 and spacing_6 dimension resources, converted to
        // pixels for the current screen density.
        findViewById<RecyclerView>(R.id.recycleView).addItemDecoration(
            AlternatingSpacingDecoration(
                resources.getDimensionPixelSize(R.dimen.spacing_8),
                resources.getDimensionPixelSize(R.dimen.spacing_6)
            )
        )
        findViewById<RecyclerView>(R.id.recycleView).apply {
            this.adapter = this@CouponProductListActivity.adapter
        }

        // adapter was assigned a few lines above, so the non-null assertion holds here.
        adapter!!.setOnItemClickListener(object :ProductAdapter.OnItemClickListener{
            override fun onItemClick(item: SimpleProductI, pos: Int) {
                if(item!=null){
                    // Opens the "/product/product" route and passes the tapped product's id under
                    // the key "id".
                    ARouter.getInstance().build("/product/product")
                        .withString("id", item.id)
                        .navigation(this@CouponProductListActivity)
                }
            }

        })

        val emptyLayout = findViewById<View>(R.id.emptyLayout)
        emptyLayout.visibility = View.GONE
        showEmptyView()
    }


    /**
     * getEmptyView can return null, so each lookup is null-safe and the method does nothing in
     * that case; otherwise only the text stays visible.
     */
    private fun showEmptyView(){
        val ivEmpty = getEmptyView()?.findViewById<ImageView>(R.id.ivEmpty)
        val tvEmpty = getEmptyView()?.findViewById<TextView>(R.id.tvEmpty)
        val btnAction = getEmptyView()?.findViewById<TextView>(R.id.btnAction)
        btnAction?.visibility = View.GONE
        ivEmpty?.visibility = View.GONE
        tvEmpty?.text = "没有可用优惠券哦"
    }

    override fun onClick(v: View?) {
        when(v?.id){

        }
    }


    /**
     * Throws NullPointerException when couponId is null, for example when the launch intent lacked
     * "coupon_id".
     */
    private fun loadProducts(){
        presenter.requestProducts(couponId!!);
    }

    /**
     * A null or empty list is treated as state 1, the same as a failure. A non-empty list clears
     * the adapter before adding, so a refresh replaces the items instead of appending to them.
     */
    fun showProducts(products:MutableList<SimpleProductI>?){
        if(products ==null || products.isEmpty()) {
            updateLoadState(1)
        } else {
                 updateLoadState(0)
                 adapter!!.clearProducts(false)
                 adapter!!.addProducts(products,true)
                }
    }




    /**
     * Returning the field keeps the instance that loadProducts calls and the one the framework
     * manages the same.
     */
    override fun createPresenter(): BasePresenter<CouponProductListActivity, CouponProductRequester>{
            return  presenter
    }

    fun initPresenter() {
        // do nothing
    }

    // 0: content loaded, 1: load failed or nothing to show
    fun updateLoadState(state: Int) {
        // Any state other than 0 or 1 is ignored, so the refresh spinner keeps running.
        when (state) {
            0 -> {
                finishLoadingData()
                val refreshLayout: SmartRefreshLayout? = findViewById(R.id.refreshLayout)
                refreshLayout?.finishRefresh()
            }
            1 -> {
                val refreshLayout: SmartRefreshLayout? = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                refreshLayout?.finishRefresh()
                showNetworkError()
            }
        }
    }

}
