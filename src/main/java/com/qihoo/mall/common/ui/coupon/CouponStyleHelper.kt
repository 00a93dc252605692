/*
 * Restyles the views of one coupon from its validity, its use type and its sponsor type, writing
 * colours and drawables straight onto the views passed in. A valid coupon gets dark text, an
 * action label chosen by use type and a colour set chosen by sponsor type: POSTAGE is blue, ITEM
 * is red, REDEEM is yellow, and any other value is red with the type label hidden. An invalid
 * coupon is greyed out and its action hidden. Any property a branch does not set keeps what the
 * view held before, which matters when the same views are reused for other coupons.
 */
package com.qihoo.mall.common.ui.coupon

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qihoo.frame.utils.context.AppContext2 as AppContext

object CouponStyleHelper {

    /**
     * All colours and drawables are loaded through AppContext.context, not through the contexts of
     * the views passed in.
     */
    fun applyStyle(
        couponUseType: CouponUseType,
        couponValidate: Boolean,
        showAvailable: Boolean,
        couponSponsorType: String?,
        couponLeftBg: View,
        couponRightBg: View,
        couponInfoBg: View,
        couponType: TextView,
        couponReduce: TextView,
        couponUse: TextView,
        couponTitle: TextView,
        couponTime: TextView,
        couponLimit: TextView
    ) {
        if (couponValidate) {
            // 可用优惠券
            couponTitle.setTextColor(ContextCompat.getColor(AppContext.context, R.color.black24))
            couponTime.setTextColor(ContextCompat.getColor(AppContext.context, R.color.black24))
            couponLimit.setTextColor(ContextCompat.getColor(AppContext.context, R.color.black24))
            // showAvailable is read only for valid coupons; the invalid branch always hides
            // couponUse.
            couponUse.visibility = if (showAvailable) View.VISIBLE else View.GONE
            // 当前券的状态，使用，领取，已使用
            when (couponUseType) {
                // Any use type other than these three leaves couponUse's earlier text in place.
                CouponUseType.CouponUse -> couponUse.text = "去使用"
                CouponUseType.CouponTake -> couponUse.text = "领取"
                CouponUseType.CouponUsed -> couponUse.text = "已使用"
                else -> {}
            }
            // Sponsor types match only as exact, case-sensitive strings, and null falls through to
            // the red default.
            when (couponSponsorType) {
                // 邮费补贴
                "POSTAGE" -> {
                    // 蓝色券
                    couponLeftBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_blue_left)
                    couponRightBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_blue_right)
                    couponInfoBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_info_background_blue)
                    couponReduce.setTextColor(ContextCompat.getColor(AppContext.context, R.color.blue9))
                    couponUse.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_use_background_blue)
                    couponType.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_type_blue)
                    // Each known sponsor type sets couponType's background and shows it, so the
                    // label colour always matches the sponsor colour.
                    couponType.visibility = View.VISIBLE
                }
                // 商品券
                "ITEM" -> {
                    couponLeftBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_red_left)
                    couponRightBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_red_right)
                    couponInfoBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_info_background_red)
                    couponReduce.setTextColor(ContextCompat.getColor(AppContext.context, R.color.red22))
                    couponUse.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_use_background_red)
                    couponType.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_type_red)
                    couponType.visibility = View.VISIBLE
                }
                // 换购券
                "REDEEM" -> {
                    couponLeftBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_yellow_left)
                    couponRightBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_yellow_right)
                    couponInfoBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_info_background_yellow)
                    couponReduce.setTextColor(ContextCompat.getColor(AppContext.context, R.color.yellow9))
                    couponUse.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_use_background_yellow)
                    couponType.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_type_yellow)
                    couponType.visibility = View.VISIBLE
                }
                else -> {
                    // 默认使用商品券，红色
                    couponLeftBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_red_left)
                    couponRightBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_red_right)
                    couponInfoBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_info_background_red)
                    couponReduce.setTextColor(ContextCompat.getColor(AppContext.context, R.color.red22))
                    couponUse.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_use_background_red)
                    // This default branch does not set couponType's background, so the hidden
                    // label keeps whatever drawable it had before.
                    couponType.visibility = View.GONE
                }
            }
        } else {
            // The invalid path does not change couponUse's background, so it keeps its earlier
            // value.
            couponUse.visibility = View.GONE
            //不可使用优惠券，布局变灰显示
            couponTitle.setTextColor(ContextCompat.getColor(AppContext.context, R.color.black24_alpha30))
            couponTime.setTextColor(ContextCompat.getColor(AppContext.context, R.color.black24_alpha30))
            couponLimit.setTextColor(ContextCompat.getColor(AppContext.context, R.color.black24_alpha30))
            // Greying covers every background and text colour that the valid path sets, except
            // couponUse, which is hidden instead.
            couponLeftBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_gray_left)
            couponRightBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_bg_gray_right)
            couponInfoBg.background = ContextCompat.getDrawable(AppContext.context, R.drawable.common_coupon_info_background_grey)
            // The amount text uses the same faded colour as the title, time and limit, so sponsor
            // colour no longer shows for an invalid coupon.
            couponReduce.setTextColor(ContextCompat.getColor(AppContext.context, R.color.black24_alpha30))
            // The type label turns grey and is shown only for a known sponsor type.
            couponType.background = ContextCompat.getDrawable(AppContext.context, R.drawable.coupon_type_grey)
            // Both branches set couponType's visibility explicitly, so a label shown for an
            // earlier coupon never stays visible by accident.
            couponType.visibility = when (couponSponsorType) {
                "POSTAGE", "ITEM", "REDEEM" -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

}
