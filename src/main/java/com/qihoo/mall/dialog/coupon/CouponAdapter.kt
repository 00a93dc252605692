/*
 * Builds the list rows for the coupons shown in a CouponDialog, reusing one CouponViewHolder per
 * row through the row's tag. Each row is styled as usable or not from the coupon's usable field.
 * It shows either an amount or a product image, and it can expand a list of extra offers. Tapping
 * the use text opens the coupon's link through IRedirect and dismisses the dialog. Tapping the
 * arrow flips the coupon's unfolded flag and redraws the whole list, so the expanded state lives
 * on the Coupon objects rather than on the recycled views.
 */
package com.qihoo.mall.dialog.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.ui.coupon.CouponAdapter as CouponInfoAdapter
import com.qihoo.mall.common.ui.coupon.CouponStyleHelper
import com.qihoo.mall.common.ui.coupon.CouponUseType
import com.qihoo.mall.common.ui.coupon.CouponViewHolder
import com.qihoo.mall.common.ui.coupon.toReduceSpan
import com.qihoo.mall.common.ui.coupon.toRoleSpan
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.data.coupon.Coupon

/**
 * Description: 优惠券
 */
class CouponAdapter(
    private val dialog: CouponDialog
) : BaseDataAdapter(dialog.context), View.OnClickListener {

    /**
     * Rebinds every visible part of the row on each call, because a recycled convertView still
     * carries whatever the previous coupon left on it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        var holder: CouponViewHolder
        if (convertView == null) {
            // A null parent means the item layout's own root layout_* attributes are not applied
            // against the ListView.
            view = LayoutInflater.from(context).inflate(
                R.layout.common_coupon_item_layout_new,
                null
            )
            holder = CouponViewHolder(view)
            //设置点击监听器
            ClickUtil.setSingleClickListener(holder.useText, this)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as CouponViewHolder
        }

        // If the item is not a Coupon, the view is returned unchanged and may still show the
        // previous coupon's content.
        val coupon = getItem(position) as? Coupon ?: return view

        //区分可用和不可用状态
        val couponUseType: CouponUseType
        // Only the exact string "0" counts as usable. For example, "1" or null disables the use
        // text and applies the CouponUsed style.
        if (coupon.usable == "0") {
            holder.useText.isEnabled = true
            couponUseType = CouponUseType.CouponUse
        } else {
            holder.useText.isEnabled = false
            couponUseType = CouponUseType.CouponUsed
        }
        CouponStyleHelper.applyStyle(
            couponUseType,
            true,
            true,
            coupon.type,
            holder.leftContainer,
            holder.rightContainer,
            holder.infoList,
            holder.typeText,
            holder.reduceText,
            holder.useText,
            holder.titleText,
            holder.timeText,
            holder.limitText
        )

        //左区域的类型
        holder.typeText.text = coupon.typeText

        //右区域
        if (coupon.type != "REDEEM") {
            // Non-REDEEM coupons show their reduce amount and limit text. REDEEM coupons hide the
            // amount area and load coupon.image with Glide instead.
            holder.amountContainer.visibility = View.VISIBLE
            holder.productImage.visibility = View.GONE
            holder.reduceText.text = coupon.getReduce(context).toReduceSpan()
            holder.limitText.text = coupon.limitInfo
        } else {
            holder.amountContainer.visibility = View.GONE
            holder.productImage.visibility = View.VISIBLE
            Glide.with(context).asBitmap().load(coupon.image).into(holder.productImage)
        }

        holder.titleText.text = coupon.getTitle(context).toRoleSpan()
        holder.timeText.text = coupon.timeInfo

        //隐藏角标
        holder.tagImage.visibility = View.GONE
        holder.expireImage.visibility = View.GONE

        //更多优惠
        if (!coupon.info.isNullOrEmpty()) {
            holder.moreInfoImage.visibility = View.VISIBLE
            if (coupon.unfolded) {
                holder.moreInfoImage.setImageResource(R.drawable.arrow_up_black)
            } else {
                holder.moreInfoImage.setImageResource(R.drawable.arrow_down_black)
            }
            holder.moreInfoImage.setOnClickListener(
                ToggleClickListener(
                    holder.moreInfoImage,
                    800L,
                    this,
                    coupon,
                    holder
                )
            )
        } else {
            holder.moreInfoImage.visibility = View.GONE
        }

        // onClick relies on this tag to find the coupon to redirect to.
        holder.useText.tag = coupon

        if (coupon.unfolded) {
            holder.infoList.visibility = View.VISIBLE
            // A fresh CouponInfoAdapter is created on each bind while the row is unfolded.
            holder.infoList.adapter = CouponInfoAdapter(
                context,
                coupon.info
            )
        } else {
            holder.infoList.visibility = View.GONE
        }

        return view
    }

    override fun onClick(v: View?) {
        // A null view or a null tag returns without navigating or dismissing.
        val coupon = v?.tag as Coupon? ?: return
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(context, coupon.link)
        dialog.dismiss()
    }

    /**
     * Throttles arrow taps and toggles the expanded state of one coupon.
     */
    private class ToggleClickListener(
        private val view: View,
        private val interval: Long,
        private val adapter: CouponAdapter,
        private val coupon: Coupon,
        private val holder: CouponViewHolder,
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            //设置按钮的间隔激活时间
            if (time - ClickUtil.getLastClickTime(view) > interval || view is Checkable) {
                ClickUtil.setLastClickTime(view, time)
                val imageView = view as ImageView
                coupon.unfolded = !coupon.unfolded
                // Redraws every row, so getView picks up the new arrow icon and shows or hides the
                // info list.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
