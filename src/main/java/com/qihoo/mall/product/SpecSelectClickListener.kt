/*
 * Throttled handler for a spec TextView that opens SubItemDialog in mode 0 with the activity's
 * spec selector and loaded product, then reloads the activity with the chosen result.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.product.dialog.subitem.SubItemDialog

class SpecSelectClickListener(private val v:View,private val threshold:Long,private val activity:ProductActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 按钮控制，防止手速太快造成重复提交
        val timeNow = System.currentTimeMillis()
        if (timeNow - ClickUtil.getLastClickTime(this.v) > threshold || this.v is Checkable) {
            ClickUtil.setLastClickTime(this.v, timeNow)
            // Throws ClassCastException unless the view is a TextView.
            onSpecSelect(this.v as TextView)
        }
    }

    private fun onSpecSelect(view: TextView) {
        // A null loader gives the dialog a null product; the selection result goes straight to
        // applyReload.
        SubItemDialog(activity, 0,activity.getSpecSelector(),activity.getProductPresenter().getLoader()?.product )
                .onSelected { r -> activity.applyReload(r) }
                .show()
    }


}
