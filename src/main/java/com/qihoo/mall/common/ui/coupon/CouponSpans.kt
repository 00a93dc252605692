/*
 * Extension functions that turn coupon span info into a SpannableString, styling only the range
 * from start to end. The reduce form shrinks that range to half size; the role form shrinks it to
 * 0.8 and draws a CouponTagSpan with the given text and background colours.
 */
package com.qihoo.mall.common.ui.coupon

import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import com.qihoo.mall.common.ui.coupon.span.CouponTagSpan
import com.qihoo.mall.data.coupon.CouponReduceSpanInfo
import com.qihoo.mall.data.coupon.CouponRoleSpanInfo

fun CouponReduceSpanInfo.toReduceSpan(): SpannableString {
    val reduceSpan = SpannableString(string)
    // An end of 0 or less leaves the text plain; otherwise start and end must lie within the
    // string, or setSpan throws.
    if (end > 0) {
        reduceSpan.setSpan(RelativeSizeSpan(0.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return reduceSpan
}

fun CouponRoleSpanInfo.toRoleSpan(): SpannableString {
    val roleSpan = SpannableString(string)
    if (end > 0) {
        roleSpan.setSpan(RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        roleSpan.setSpan(CouponTagSpan(textColor, backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return roleSpan
}
