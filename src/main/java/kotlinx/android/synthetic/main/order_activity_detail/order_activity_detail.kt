/*
 * Typed properties on any Activity for the views of layout order_activity_detail, each resolved by
 * findViewById with an id of the order module's R on every read. Types follow the widget classes:
 * ll-prefixed ones are LinearLayout, iv-prefixed ImageView, tv-prefixed TextView, slvProduct a
 * ListView and rlBottomPart a RelativeLayout. Nothing is cached, so code that touches one view
 * many times should keep it in a local.
 */
package kotlinx.android.synthetic.main.order_activity_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.qihoo.mall.order.R

// The views of layout order_activity_detail that OrderDetailActivity uses.

val Activity.tvTips: TextView
    get() = findViewById(R.id.tvTips)

/**
 * The declared type becomes a cast in the getter: if the layout puts another widget class under
 * this id, the read throws ClassCastException.
 */
val Activity.tvExpressCompany: TextView
    get() = findViewById(R.id.tvExpressCompany)

val Activity.llExpressNo: LinearLayout
    get() = findViewById(R.id.llExpressNo)

val Activity.tvExpressNo: TextView
    get() = findViewById(R.id.tvExpressNo)

/**
 * llHistorySection, llHistory and llHistoryDetail are separate ids, and hiding one hides only its
 * own subtree, so which one to toggle depends on how the layout nests them.
 */
val Activity.llHistorySection: LinearLayout
    get() = findViewById(R.id.llHistorySection)

val Activity.llHistory: LinearLayout
    get() = findViewById(R.id.llHistory)

val Activity.llHistoryDetail: LinearLayout
    get() = findViewById(R.id.llHistoryDetail)

val Activity.tvHistoryStatus: TextView
    get() = findViewById(R.id.tvHistoryStatus)

val Activity.tvHistoryTime: TextView
    get() = findViewById(R.id.tvHistoryTime)

val Activity.tvOrderId: TextView
    get() = findViewById(R.id.tvOrderId)

val Activity.tvOrderStatus: TextView
    get() = findViewById(R.id.tvOrderStatus)

val Activity.tvOrderTime: TextView
    get() = findViewById(R.id.tvOrderTime)

val Activity.llPickUp: LinearLayout
    get() = findViewById(R.id.llPickUp)

val Activity.tvPickUpLocation: TextView
    get() = findViewById(R.id.tvPickUpLocation)

val Activity.tvPickUpDate: TextView
    get() = findViewById(R.id.tvPickUpDate)

val Activity.llPickUpCode: LinearLayout
    get() = findViewById(R.id.llPickUpCode)

val Activity.tvPickUpCode: TextView
    get() = findViewById(R.id.tvPickUpCode)

/**
 * Found on its own, beside tvPickUpCode; findViewById also finds views that are gone, so neither
 * lookup depends on llPickUpCode being visible.
 */
val Activity.ivPickUpCode: ImageView
    get() = findViewById(R.id.ivPickUpCode)

val Activity.llAddressInfo: LinearLayout
    get() = findViewById(R.id.llAddressInfo)

val Activity.tvName: TextView
    get() = findViewById(R.id.tvName)

val Activity.tvPhone: TextView
    get() = findViewById(R.id.tvPhone)

val Activity.tvAddress: TextView
    get() = findViewById(R.id.tvAddress)

/**
 * The property returns the same view on each read, so a second setOnClickListener replaces the
 * first listener.
 */
val Activity.ivAddressModify: ImageView
    get() = findViewById(R.id.ivAddressModify)

val Activity.llGroupInfo: LinearLayout
    get() = findViewById(R.id.llGroupInfo)

val Activity.tvGroupStatus: TextView
    get() = findViewById(R.id.tvGroupStatus)

val Activity.tvGroupInfo: TextView
    get() = findViewById(R.id.tvGroupInfo)

val Activity.tvGroupTime: TextView
    get() = findViewById(R.id.tvGroupTime)

val Activity.llGroupHead: LinearLayout
    get() = findViewById(R.id.llGroupHead)

/**
 * Typed ListView, so its rows come through a ListAdapter given to setAdapter.
 */
val Activity.slvProduct: ListView
    get() = findViewById(R.id.slvProduct)

val Activity.tvPayment: TextView
    get() = findViewById(R.id.tvPayment)

val Activity.llInvoiceInfo: LinearLayout
    get() = findViewById(R.id.llInvoiceInfo)

val Activity.tvInvoice: TextView
    get() = findViewById(R.id.tvInvoice)

val Activity.tvInvoiceContent: TextView
    get() = findViewById(R.id.tvInvoiceContent)

val Activity.tvBillExtra: TextView
    get() = findViewById(R.id.tvBillExtra)

val Activity.tvCheckBill: TextView
    get() = findViewById(R.id.tvCheckBill)

val Activity.ivInvoiceModify: ImageView
    get() = findViewById(R.id.ivInvoiceModify)

val Activity.llPointsInfo: LinearLayout
    get() = findViewById(R.id.llPointsInfo)

val Activity.tvRewardPoints: TextView
    get() = findViewById(R.id.tvRewardPoints)

val Activity.llCouponInfo: LinearLayout
    get() = findViewById(R.id.llCouponInfo)

val Activity.tvCouponInfo: TextView
    get() = findViewById(R.id.tvCouponInfo)

/**
 * findViewById returns the first match of a depth-first search, so an id repeated in an included
 * layout resolves to the earlier view.
 */
val Activity.tvOriginalPrice: TextView
    get() = findViewById(R.id.tvOriginalPrice)

val Activity.tvDiscount: TextView
    get() = findViewById(R.id.tvDiscount)

val Activity.tvCouponDiscount: TextView
    get() = findViewById(R.id.tvCouponDiscount)

val Activity.tvVipDiscount: TextView
    get() = findViewById(R.id.tvVipDiscount)

val Activity.tvPoints: TextView
    get() = findViewById(R.id.tvPoints)

val Activity.tvExpressPrice: TextView
    get() = findViewById(R.id.tvExpressPrice)

val Activity.tvRealPrice: TextView
    get() = findViewById(R.id.tvRealPrice)

/**
 * rlBottomPart is a RelativeLayout and llBottomBar a LinearLayout, so layout params set on their
 * children must use the matching LayoutParams class.
 */
val Activity.rlBottomPart: RelativeLayout
    get() = findViewById(R.id.rlBottomPart)

val Activity.llBottomBar: LinearLayout
    get() = findViewById(R.id.llBottomBar)

/**
 * The action TextViews down to tvPay are looked up one by one, so each needs its own visibility
 * and listener setup.
 */
val Activity.tvCancel: TextView
    get() = findViewById(R.id.tvCancel)

val Activity.tvReturn: TextView
    get() = findViewById(R.id.tvReturn)

val Activity.tvDiscuss: TextView
    get() = findViewById(R.id.tvDiscuss)

val Activity.tvConfirmFinish: TextView
    get() = findViewById(R.id.tvConfirmFinish)

val Activity.tvPay: TextView
    get() = findViewById(R.id.tvPay)
