/*
 * Throttled favorite toggle. An accepted click runs a block through ActionChain.execute that
 * records the "detail_like" statistics page end and asks ProductActivity to apply the opposite of
 * the favorite icon's current checked state.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.uikit.widget.checker.CheckedImageView

class FavoriteClickListener(private val v:View,private val threshold:Long,private val activity: ProductActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val timeNow = System.currentTimeMillis()
        // Checkable views bypass the time check; any other view waits more than threshold
        // milliseconds.
        if (timeNow - ClickUtil.getLastClickTime(this.v) > threshold || this.v is Checkable) {
            ClickUtil.setLastClickTime(this.v, timeNow)
            onFavoriteClick(this.v as LinearLayout)
        }
    }

    private fun onFavoriteClick(view: LinearLayout) {
        ActionChain.execute(activity, {
            with(ARouter.getInstance().navigation(IStatistics::class.java)){
                onPageEnd(activity, "detail_like")
            }
            (activity.findViewCached(R.id.productFavoriteIcon) as CheckedImageView).run {
                activity.applyFavorite(!isChecked)
            }
        })
    }
}
