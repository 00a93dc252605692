/*
 * Debounced click handler that shows a ShareRewardTipsDialog holding the points-info tip string
 * from resources.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.dialog.reward.ShareRewardTipsDialog

class PointsInfoClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            // A new dialog instance is built for each accepted tap; none is kept or reused.
            ShareRewardTipsDialog(activity, activity.resources.getString(R.string.product_points_info_tips)).show()
        }
    }

}
