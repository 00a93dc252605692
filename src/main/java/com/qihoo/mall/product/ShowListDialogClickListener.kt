/*
 * Debounced click handler that opens a PromotionDialog over the list it was given at construction.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.data.product.PromotionBundle
import com.qihoo.mall.product.dialog.promotion.PromotionDialog

class ShowListDialogClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity, private val list: ArrayList<*>) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            // Callers must pass a list of PromotionBundle. The cast is unchecked, so another
            // element type is not caught at this line. A new dialog is made for each accepted tap.
            val albumDialog = PromotionDialog(activity, list as List<PromotionBundle>)
            albumDialog.show()
        }
    }

}
