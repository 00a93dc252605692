/*
 * Binds coupon rows in a load-more list shown by TakeCouponDialog and lets the user claim a coupon
 * or expand its details. bindItemViewHolder styles each CouponViewHolder from the Coupon's type,
 * status and unfolded flag, then attaches two click listeners that share a throttle through
 * ClickUtil's per-view last-click time. The take listener calls takeCoupon, which posts to the
 * coupon's take URL and asks the dialog to reload its coupons on success and on failure alike. The
 * unfold listener flips the coupon's unfolded flag and rebinds every row, so the expanded state
 * lives in the Coupon objects rather than in the recycled views.
 */
package com.qihoo.mall.takecoupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.ui.coupon.CouponAdapter as CouponInfoAdapter
import com.qihoo.mall.common.ui.coupon.CouponStyleHelper
import com.qihoo.mall.common.ui.coupon.CouponUseType
import com.qihoo.mall.common.ui.coupon.CouponViewHolder
import com.qihoo.mall.common.ui.coupon.toReduceSpan
import com.qihoo.mall.common.ui.coupon.toRoleSpan
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import com.qihoo.mall.common.ui.list.LoadMoreAdapter
import com.qihoo.mall.data.coupon.Coupon

class CouponAdapter
/**
 * The dialog supplies the context for inflation, images and requests, its activity for
 * ActionChain, and loadCoupons for refreshing after a claim.
 */
constructor(private val dialog: TakeCouponDialog) : LoadMoreAdapter<Coupon>(dialog.context) {

    override fun createItemViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val holderView = LayoutInflater.from(dialog.context)
            .inflate(R.layout.common_coupon_item_layout_new, viewGroup, false)
        return CouponViewHolder(holderView)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (holder is CouponViewHolder) {
            // A null item skips binding entirely, so the recycled row keeps whatever it showed
            // before.
            val item = getItem(i)
            item?.let { coupon ->
                val cvh = holder as CouponViewHolder

                cvh.setTag(coupon)
                // Shared styling for the take-coupon context runs first, so the text, visibility
                // and listener settings below take effect over anything it sets on the same views.
                CouponStyleHelper.applyStyle(
                    CouponUseType.CouponTake,
                    true,
                    true,
                    coupon.type,
                    cvh.leftContainer,
                    cvh.rightContainer,
                    cvh.infoList,
                    cvh.typeText,
                    cvh.reduceText,
                    cvh.useText,
                    cvh.titleText,
                    cvh.timeText,
                    cvh.limitText
                )

                cvh.typeText.text = coupon.typeText

                // Only REDEEM coupons show a product image in place of the amount and limit text;
                // every other type, including a null type, shows the amount block.
                if (coupon.type != "REDEEM") {
                    cvh.amountContainer.visibility = View.VISIBLE
                    cvh.productImage.visibility = View.GONE

                    cvh.reduceText.text = coupon.getReduce(dialog.context).toReduceSpan()
                    cvh.limitText.text = coupon.limitInfo
                } else {
                    cvh.amountContainer.visibility = View.GONE
                    cvh.productImage.visibility = View.VISIBLE

                    // Loaded as a bitmap into the recycled ImageView; Glide replaces any earlier
                    // request on the same target.
                    Glide.with(dialog.context).asBitmap().load(coupon.image).into(cvh.productImage)
                }
                cvh.titleText.text = coupon.getTitle(dialog.context).toRoleSpan()
                cvh.timeText.text = coupon.timeInfo
                // The expiry marker is never shown in this list.
                cvh.expireImage.visibility = View.GONE

                // Status "1" shows the take button; "2" and "3" hide it and show a tag drawable
                // instead. Any other status sets neither, so the tag and button keep whatever an
                // earlier binding left on the recycled row.
                when (coupon.status) {
                    "1" -> {
                        cvh.tagImage.visibility = View.GONE
                        cvh.useText.visibility = View.VISIBLE
                        // A new listener is made on each bind so it holds the coupon now shown in
                        // this row; 800 is the throttle window in milliseconds.
                        cvh.useText.setOnClickListener(
                            TakeCouponClickListener(
                                cvh.useText,
                                800,
                                coupon,
                                this,
                                holder
                            )
                        )
                    }
                    "2" -> {
                        cvh.tagImage.visibility = View.VISIBLE
                        cvh.tagImage.setImageResource(R.drawable.coupon_icon_receive)
                        cvh.useText.visibility = View.GONE
                    }
                    "3" -> {
                        cvh.tagImage.visibility = View.VISIBLE
                        cvh.tagImage.setImageResource(R.drawable.coupon_icon_over)
                        cvh.useText.visibility = View.GONE
                    }
                }
                // The arrow appears only when there is detail info to expand, and its direction
                // follows coupon.unfolded.
                if (coupon.info.isNullOrEmpty()) {
                    cvh.moreInfoImage.visibility = View.GONE
                } else {
                    cvh.moreInfoImage.visibility = View.VISIBLE
                    cvh.moreInfoImage.setImageResource(if (coupon.unfolded) R.drawable.arrow_up_black else R.drawable.arrow_down_black)
                    cvh.moreInfoImage.setOnClickListener(
                        CouponUnfoldClickListener(
                            cvh.moreInfoImage,
                            800,
                            coupon,
                            this,
                            holder
                        )
                    )
                }
                if (coupon.unfolded) {
                    cvh.infoList.visibility = View.VISIBLE
                    // A fresh CouponInfoAdapter is built from the coupon's info list on every bind
                    // while the row is unfolded.
                    cvh.infoList.adapter = CouponInfoAdapter(dialog.context, coupon.info)
                } else {
                    cvh.infoList.visibility = View.GONE
                }
            }
        }
    }

    // Returns with no request and no loading dialog when the coupon has no take URL. Otherwise it
    // shows the loading dialog and posts to that URL, parsing the body as Any because only success
    // or failure is used.
    private fun takeCoupon(take: String?) {
        if (take.isNullOrEmpty()) return
        LoadingDialog.showFor(dialog.context)
        SimpleRequest.Builder(dialog.context, Any::class.java).setUrl(take)
            .setCallback(object : ResponseCallback<Any> {
                override fun onSuccess(response: SimpleResult<Any>) {
                    "领取成功".toastShort()
                    // The list is reloaded so the claimed coupon's row is rebound with its new
                    // status.
                    dialog.loadCoupons(true)
                }

                override fun onError(error: HttpError) {
                    // The list is reloaded on failure as well, before the message is chosen.
                    dialog.loadCoupons(true)
                    // The server message is used only when errorCode is positive and the message
                    // is not blank; errorCode 0 or -1, or a blank message, falls back to the
                    // generic text.
                    val message = if (error.errorCode > 0) {
                        if (error.message.isNullOrBlank()) "领取失败，请稍后再试" else error.message
                    } else {
                        "领取失败，请稍后再试"
                    }
                    message?.let { msg ->
                        msg.toastShort()
                    }
                }
            })
            .buildPost()
    }

    // Throttled click handler for the take button; it passes the coupon's take URL to takeCoupon.
    class TakeCouponClickListener(
        private val target: View,
        private val delay: Long,
        private val coupon: Coupon,
        private val adapter: CouponAdapter,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val t = System.currentTimeMillis()
            // Ignore repeated clicks on the same view within the delay
            if (t - ClickUtil.getLastClickTime(target) > delay || target is Checkable) {
                // Stamped before the action so a quick second tap is rejected even while the
                // request is running.
                ClickUtil.setLastClickTime(target, t)
                val textView = target as TextView
                // The claim runs as the block passed to ActionChain.execute along with the
                // dialog's activity.
                ActionChain.execute(adapter.dialog.activity, {
                    adapter.takeCoupon(coupon.take)
                })
            }
        }
    }

    // Throttled handler for the arrow that toggles a coupon's detail list.
    class CouponUnfoldClickListener(
        private val target: View,
        private val delay: Long,
        private val coupon: Coupon,
        private val adapter: CouponAdapter,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val t = System.currentTimeMillis()
            // Ignore repeated clicks on the same view within the delay
            if (t - ClickUtil.getLastClickTime(target) > delay || target is Checkable) {
                ClickUtil.setLastClickTime(target, t)
                val imageView = target as ImageView
                // The flag is stored on the Coupon, so it survives view recycling;
                // notifyDataSetChanged then rebinds all rows, and each one picks its arrow and
                // info list from its own flag.
                coupon.unfolded = !coupon.unfolded
                adapter.notifyDataSetChanged()
            }
        }
    }
}
