/*
 * Typed properties on any Activity for views of layout vip_center_activity; each calls
 * findViewById with the vip module's ids on every read, with nothing cached.
 */
package kotlinx.android.synthetic.main.vip_center_activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.uikit.widget.ScrollContainerGridView
import com.qihoo.mall.uikit.widget.ScrollContainerListView
import com.qihoo.mall.uikit.widget.scrollview.CustomScrollView
import com.qihoo.mall.vip.R

// The views of layout vip_center_activity that VipCenterActivity uses.

val Activity.scrollView: CustomScrollView
    get() = findViewById(R.id.scrollView)

/**
 * Many areas and buttons here are typed plain View, which suits listeners and visibility but not
 * widget-specific calls.
 */
val Activity.vipCenterBack: View
    get() = findViewById(R.id.vipCenterBack)

val Activity.vipInfoArea: View
    get() = findViewById(R.id.vipInfoArea)

val Activity.vipCenterContinueArea: View
    get() = findViewById(R.id.vipCenterContinueArea)

val Activity.vipCenterPayArea: View
    get() = findViewById(R.id.vipCenterPayArea)

val Activity.vipHeadAreaBackground: ImageView
    get() = findViewById(R.id.vipHeadAreaBackground)

val Activity.vipHead: ImageView
    get() = findViewById(R.id.vipHead)

val Activity.vipName: TextView
    get() = findViewById(R.id.vipName)

/**
 * The declared type becomes a cast in the getter, so if the layout changes this view's class, the
 * read throws ClassCastException.
 */
val Activity.vipCenterRights: ScrollContainerGridView
    get() = findViewById(R.id.vipCenterRights)

val Activity.vipCenterRightsTitle: View
    get() = findViewById(R.id.vipCenterRightsTitle)

val Activity.vipCenterRightsInfo: View
    get() = findViewById(R.id.vipCenterRightsInfo)

val Activity.vipCenterCoupons: ScrollContainerListView
    get() = findViewById(R.id.vipCenterCoupons)

val Activity.vipCenterCouponsTitle: View
    get() = findViewById(R.id.vipCenterCouponsTitle)

/**
 * Unlike vipCenterRights and vipCenterCoupons, this is a RecyclerView, so it shows nothing until
 * it has both an adapter and a layout manager.
 */
val Activity.vipCenterProducts: RecyclerView
    get() = findViewById(R.id.vipCenterProducts)

val Activity.vipCenterProductsTitle: View
    get() = findViewById(R.id.vipCenterProductsTitle)

val Activity.vipPayButton: View
    get() = findViewById(R.id.vipPayButton)

val Activity.vipContinueButton: View
    get() = findViewById(R.id.vipContinueButton)

/**
 * vipInfoPoints, vipInfoValue and vipInfoSaves are plain View, while vipCenterPoints,
 * vipCenterValue and vipCenterSaves are TextView; only the latter take text without a cast.
 */
val Activity.vipInfoPoints: View
    get() = findViewById(R.id.vipInfoPoints)

val Activity.vipInfoValue: View
    get() = findViewById(R.id.vipInfoValue)

val Activity.vipInfoSaves: View
    get() = findViewById(R.id.vipInfoSaves)

val Activity.vipCenterPoints: TextView
    get() = findViewById(R.id.vipCenterPoints)

val Activity.vipCenterValue: TextView
    get() = findViewById(R.id.vipCenterValue)

val Activity.vipCenterSaves: TextView
    get() = findViewById(R.id.vipCenterSaves)

val Activity.vipExpiredTime: TextView
    get() = findViewById(R.id.vipExpiredTime)
