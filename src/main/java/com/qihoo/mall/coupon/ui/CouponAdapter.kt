/*
 * Turns each Coupon from the paged list into a styled coupon row, with the look chosen by the
 * adapter-wide couponStatus and the coupon's own fields. createItemViewHolder inflates one shared
 * layout for every row. bindItemViewHolder styles the row first, then shows either a product image
 * or an amount block based on coupon.type, sets the expired or used badge, and wires two debounced
 * click handlers. Fold state lives in each Coupon's unfolded flag, so it survives recycling.
 * Toggling the flag and calling notifyDataSetChanged rebinds the rows so the arrow and info list
 * follow it.
 */
package com.qihoo.mall.coupon.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.ui.coupon.CouponStyleHelper
import com.qihoo.mall.common.ui.coupon.CouponUseType
import com.qihoo.mall.common.ui.coupon.CouponViewHolder
import com.qihoo.mall.common.ui.coupon.toReduceSpan
import com.qihoo.mall.common.ui.coupon.toRoleSpan
import com.qihoo.mall.common.ui.list.LoadMoreAdapter
import com.qihoo.mall.coupon.R
import com.qihoo.mall.data.coupon.Coupon

/**
 * 优惠券适配器
 */
class CouponAdapter constructor(
    private val mContext: Context,
    private val couponStatus: Int
) : LoadMoreAdapter<Coupon>(mContext) {

    /**
     * True only when this adapter was built with status 2 and the coupon's usable value equals the
     * string "1"; any other value gives false.
     */
    private fun isUsable(coupon: Coupon): Boolean {
        return couponStatus == 2 && coupon.usable == "1"
    }

    /**
     * Both conditions must hold: status 0 and expiration equal to "1". Because isUsable needs
     * status 2, one adapter can never show both the expired and the used badge.
     */
    private fun isExpired(coupon: Coupon): Boolean {
        return couponStatus == 0 && coupon.expiration == "1"
    }

    /**
     * Any status except 3 passes, including 0, 2 and unrecognised values.
     */
    private fun isNotHistoryTab(): Boolean {
        return couponStatus != 3
    }

    /**
     * At status 0, usable must be exactly "0"; a missing or other value counts as neither usable
     * nor unusable.
     */
    private fun isUnusable(coupon: Coupon): Boolean {
        return couponStatus == 0 && coupon.usable == "0"
    }

    /**
     * The view type argument is ignored, so every row uses the same layout; false leaves attaching
     * the view to the RecyclerView.
     */
    override fun createItemViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.common_coupon_item_layout_new, viewGroup, false)
        return CouponViewHolder(view)
    }

    /**
     * Holders of any other type, and positions whose item is null, are left as they are.
     */
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is CouponViewHolder) {
            val coupon = getItem(i)
            if (coupon != null) {
                holder.setTag(coupon)
                // The helper runs before the steps below, so any text or visibility it sets on
                // these shared views is replaced by the values assigned afterwards.
                CouponStyleHelper.applyStyle(
                    CouponUseType.CouponUse,
                    isNotHistoryTab(),
                    isUnusable(coupon),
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

                holder.typeText.text = coupon.typeText

                // Only the exact string "REDEEM" shows the image; every other type, null included,
                // shows the amount block. Each branch sets both visibilities because a recycled
                // holder may last have shown the other kind.
                when (coupon.type) {
                    "REDEEM" -> {
                        holder.amountContainer.visibility = View.GONE
                        holder.productImage.visibility = View.VISIBLE
                        Glide.with(mContext).asBitmap().load(coupon.image).into(holder.productImage)
                    }
                    else -> {
                        holder.amountContainer.visibility = View.VISIBLE
                        holder.productImage.visibility = View.GONE
                        holder.reduceText.text = coupon.getReduce(mContext).toReduceSpan()
                        holder.limitText.text = coupon.limitInfo
                    }
                }

                holder.titleText.text = coupon.getTitle(mContext).toRoleSpan()
                holder.timeText.text = coupon.timeInfo

                // Both badges are reset before the checks, since a recycled holder still carries
                // the previous coupon's badges.
                holder.tagImage.visibility = View.GONE
                holder.expireImage.visibility = View.GONE
                if (isExpired(coupon)) {
                    holder.expireImage.visibility = View.VISIBLE
                    holder.expireImage.setImageResource(R.drawable.coupon_icon_expire)
                }

                if (isUsable(coupon)) {
                    holder.tagImage.visibility = View.VISIBLE
                    holder.tagImage.setImageResource(R.drawable.coupon_icon_used)
                }

                val useView = holder.useText
                useView.setOnClickListener {
                    // A new listener capturing this coupon replaces the old one on each bind. A
                    // click passes only if more than 800 ms have gone by since the last recorded
                    // click on this view, or if the view is Checkable. For example, clicks at 1000
                    // and 1700 ms: the second is dropped because 700 is not above 800. The time is
                    // recorded only when a click passes.
                    val currentTimeMillis = System.currentTimeMillis()
                    // 800ms 内的重复点击忽略
                    if (currentTimeMillis - ClickUtil.getLastClickTime(useView) > 800L || useView is Checkable) {
                        ClickUtil.setLastClickTime(useView, currentTimeMillis)
                        ARouter.getInstance().navigation(IRedirect::class.java)
                            .navigate(mContext, coupon.link)
                    }
                }

                // Null and empty info are treated alike, with no arrow shown.
                if (coupon.info.isNullOrEmpty()) {
                    holder.moreInfoImage.visibility = View.GONE
                } else {
                    holder.moreInfoImage.visibility = View.VISIBLE
                    // The up arrow marks an unfolded coupon and the down arrow a folded one.
                    if (coupon.unfolded) holder.moreInfoImage.setImageResource(R.drawable.arrow_up_black)
                    else holder.moreInfoImage.setImageResource(R.drawable.arrow_down_black)

                    val moreInfoView = holder.moreInfoImage
                    moreInfoView.setOnClickListener {
                        val currentTimeMillis = System.currentTimeMillis()
                        // 800ms 内的重复点击忽略
                        if (currentTimeMillis - ClickUtil.getLastClickTime(moreInfoView) > 800L || moreInfoView is Checkable) {
                            ClickUtil.setLastClickTime(moreInfoView, currentTimeMillis)
                            // The flag is kept on the Coupon, not the holder, so it survives
                            // recycling; notifyDataSetChanged rebinds every row, which redraws
                            // this arrow and the info list.
                            coupon.unfolded = !coupon.unfolded
                            notifyDataSetChanged()
                        }
                    }
                }

                if (coupon.unfolded) {
                    holder.infoList.visibility = View.VISIBLE
                    // The full name is needed because this nested adapter is a different class
                    // with the same simple name; a new one is built from coupon.info on every
                    // bind.
                    holder.infoList.adapter = com.qihoo.mall.common.ui.coupon.CouponAdapter(mContext, coupon.info)
                } else {
                    holder.infoList.visibility = View.GONE
                }
            }
        }
    }

}
