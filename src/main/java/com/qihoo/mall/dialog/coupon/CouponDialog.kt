/*
 * Shows a full-screen dialog that lists the given coupons through a CouponAdapter. onCreate sets
 * the layout, attaches the adapter and fills it, then makes the close button visible after one
 * second. The close button gets a throttled listener that dismisses the dialog. onStart stretches
 * the window to match its parent on both axes.
 */
package com.qihoo.mall.dialog.coupon

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ListView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.data.coupon.Coupon

/**
 * Description: 优惠券
 */
class CouponDialog(context: Context, private var coupons: List<Coupon>)
    : Dialog(context, R.style.dialog_type_coupon) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_type_coupon)

        val adapter = CouponAdapter(this)
        findViewById<ListView>(R.id.lvCoupon).adapter = adapter
        // Adds the coupons after the adapter is attached to the ListView.
        adapter.addItems(coupons)
        // 延迟1秒显示关闭按钮
        findViewById<ImageView>(R.id.ivClose).postDelayed({
            findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        }, 1000)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(
            DismissClickListener(
                findViewById<ImageView>(R.id.ivClose),
                800L,
                this
            )
        )
    }

    override fun onStart() {
        super.onStart()
        // If there is no window, this sizing step is skipped.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private class DismissClickListener(
        private val view: View,
        private val interval: Long,
        private val dialog: CouponDialog
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            val time = System.currentTimeMillis()
            //设置按钮的间隔激活时间
            if (time - ClickUtil.getLastClickTime(view) > interval || view is Checkable) {
                ClickUtil.setLastClickTime(view, time)
                val imageView = view as ImageView
                dialog.dismiss()
            }
        }
    }

}
