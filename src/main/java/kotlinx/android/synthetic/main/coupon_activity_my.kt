/*
 * Activity extensions for the tab strip and the pager of this layout, each looked up with
 * findViewById on every read.
 */
package kotlinx.android.synthetic.main.coupon_activity_my

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.qihoo.mall.coupon.R
import com.qihoo.mall.uikit.widget.smarttablayout.SmartTabLayout

// The views of layout coupon_activity_my that MyCouponActivity uses.

val Activity.couponTabLayout: SmartTabLayout
    get() = findViewById(R.id.couponTabLayout)

val Activity.couponViewPager: ViewPager
    get() = findViewById(R.id.couponViewPager)
