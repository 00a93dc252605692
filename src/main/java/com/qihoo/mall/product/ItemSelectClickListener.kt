/*
 * Throttled handler that opens SubItemDialog in mode 0 with the activity's spec selector and
 * loaded product. It hands the dialog's selection result to ProductActivity.applyReload.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.product.dialog.subitem.SubItemDialog

class ItemSelectClickListener(private val v:View,private val threshold:Long,private val activity:ProductActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 按钮控制，防止手速太快造成重复提交
        val timeNow = System.currentTimeMillis()
        // Checkable views skip the time check; any other view needs more than threshold
        // milliseconds since the last accepted click.
        if (timeNow - ClickUtil.getLastClickTime(this.v) > threshold || this.v is Checkable) {
            ClickUtil.setLastClickTime(this.v, timeNow)
            val v2 = this.v as LinearLayout
            onItemSelect()
        }
    }

    private fun onItemSelect() {
        // getLoader() may return null, in which case the dialog receives a null product.
        SubItemDialog(activity, 0,activity.getSpecSelector(),activity.getProductPresenter().getLoader()?.product )
                .onSelected { r -> activity.applyReload(r) }
                .show()
    }

}
