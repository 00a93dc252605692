/*
 * Activity extensions for the exchange detail layout: the containers, the express ListView, the
 * upload-image RecyclerView and the text fields. Each is found by id on every read, with no
 * caching.
 */
package kotlinx.android.synthetic.main.exchange_detail_activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.exchange.R

// The views of layout exchange_detail_activity that ExchangeDetailActivity uses.

val Activity.llAfterSaleReceive: LinearLayout
    get() = findViewById(R.id.llAfterSaleReceive)

val Activity.llExpress: LinearLayout
    get() = findViewById(R.id.llExpress)

/**
 * llStatusExpand and tvStatusExpand have their own ids, separate from tvStatus; each getter looks
 * up only its own view.
 */
val Activity.llStatusExpand: LinearLayout
    get() = findViewById(R.id.llStatusExpand)

/**
 * The express list is a ListView and the image list is a RecyclerView, so they take different
 * kinds of adapter.
 */
val Activity.lvExpress: ListView
    get() = findViewById(R.id.lvExpress)

val Activity.rvUploadImage: RecyclerView
    get() = findViewById(R.id.rvUploadImage)

val Activity.tvAddress: TextView
    get() = findViewById(R.id.tvAddress)

val Activity.tvCreateTime: TextView
    get() = findViewById(R.id.tvCreateTime)

val Activity.tvExpressCompany: TextView
    get() = findViewById(R.id.tvExpressCompany)

val Activity.tvExpressNo: TextView
    get() = findViewById(R.id.tvExpressNo)

val Activity.tvNextOrderId: TextView
    get() = findViewById(R.id.tvNextOrderId)

val Activity.tvOrderId: TextView
    get() = findViewById(R.id.tvOrderId)

val Activity.tvPhone: TextView
    get() = findViewById(R.id.tvPhone)

val Activity.tvRealName: TextView
    get() = findViewById(R.id.tvRealName)

val Activity.tvReturnDesc: TextView
    get() = findViewById(R.id.tvReturnDesc)

val Activity.tvReturnReason: TextView
    get() = findViewById(R.id.tvReturnReason)

val Activity.tvSellerAddress: TextView
    get() = findViewById(R.id.tvSellerAddress)

val Activity.tvSellerComment: TextView
    get() = findViewById(R.id.tvSellerComment)

val Activity.tvStatus: TextView
    get() = findViewById(R.id.tvStatus)

val Activity.tvStatusExpand: TextView
    get() = findViewById(R.id.tvStatusExpand)

/**
 * A view of a different class under any of these ids fails with a ClassCastException when the
 * property is read, because the declared type sets the cast.
 */
val Activity.tvType: TextView
    get() = findViewById(R.id.tvType)
