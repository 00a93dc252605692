/*
 * Holds the child views of one coupon row, each looked up once when the holder is created; the !!
 * calls make a layout missing any of these ids fail at that point. Three text views are given
 * uniform auto-size ranges so that long text shrinks instead of overflowing. The nested detail
 * list gets a vertical LinearLayoutManager, a divider and nested scrolling turned off. A private
 * tag can be attached through setTag.
 */
package com.qihoo.mall.common.ui.coupon

import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration

class CouponViewHolder(viewRecycle: View) : RecyclerView.ViewHolder(viewRecycle) {

    /**
     * Same object as the holder's itemView, kept under its own name.
     */
    val rootView: View = viewRecycle

    // 优惠券左侧布局
    val leftContainer: FrameLayout = viewRecycle.findViewById<FrameLayout>(R.id.commonCouponLeft)!!

    //优惠券右侧布局
    val rightContainer: RelativeLayout = viewRecycle.findViewById<RelativeLayout>(R.id.commonCouponRight)!!

    //优惠券金额布局
    val amountContainer: LinearLayout = viewRecycle.findViewById<LinearLayout>(R.id.commonCouponAmount)!!

    // 优惠券 类别图片
    val productImage: ImageView = viewRecycle.findViewById<ImageView>(R.id.commonCouponProduct)!!

    // 优惠券类型，蓝色类型:邮费券，红色类型：商品券，黄色类型:换购券
    val typeText: TextView = viewRecycle.findViewById<TextView>(R.id.commonCouponType)!!

    //优惠券折扣
    val reduceText: AppCompatTextView = viewRecycle.findViewById<AppCompatTextView>(R.id.commonCouponReduce)!!
        .apply {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            // The first call enables uniform auto-size; the second narrows its range to 18 to 25
            // sp in 1 sp steps.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 18, 25, 1, TypedValue.COMPLEX_UNIT_SP)
        }

    // 优惠券限额说明
    val limitText: AppCompatTextView = viewRecycle.findViewById<AppCompatTextView>(R.id.commonCouponLimit)!!
        .apply {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            // The limit text shrinks between 12 and 10 sp in 1 sp steps.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 12, 1, TypedValue.COMPLEX_UNIT_SP)
        }

    // 优惠券 标题
    val titleText: TextView = viewRecycle.findViewById<TextView>(R.id.commonCouponTitle)!!

    // 优惠券 时间
    val timeText: AppCompatTextView = viewRecycle.findViewById<AppCompatTextView>(R.id.commonCouponTime)!!
        .apply {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            // The time text shrinks between 10 and 7 sp in 1 sp steps, the smallest range of the
            // three.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 7, 10, 1, TypedValue.COMPLEX_UNIT_SP)
        }

    // 优惠券 标签图片
    val tagImage: ImageView = viewRecycle.findViewById<ImageView>(R.id.commonCouponTag)!!

    // 优惠券 过期图标
    val expireImage: ImageView = viewRecycle.findViewById<ImageView>(R.id.commonCouponExpire)!!

    // 优惠券 立即使用文字（边框，颜色随券类型变化而变化）
    val useText: TextView = viewRecycle.findViewById<TextView>(R.id.commonCouponUse)!!

    // 优惠券 选择框，是否选中此优惠券
    val checker: CheckBox = viewRecycle.findViewById<CheckBox>(R.id.commonCouponChecker)!!

    // 优惠券 获取更多优惠券信息 - 更多说明图标
    val moreInfoImage: ImageView = viewRecycle.findViewById<ImageView>(R.id.commonCouponMoreInfo)!!

    //查看 优惠券详情
    val infoList: RecyclerView = viewRecycle.findViewById<RecyclerView>(R.id.commonCouponInfoList)!!.apply {
        // With nested scrolling off, scroll gestures on this inner list go to the outer list
        // instead.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The value 2 dp is turned into pixels by DensityUtil2 before it reaches the divider.
        addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL, 0, DensityUtil2.dpToPx(2)))
    }

    /**
     * Kept on the holder itself and separate from the row view's own View tag.
     */
    private var tag: Any? = null

    fun setTag(tag: Any?) {
        this.tag = tag
    }
}
