/*
 * Runs the same throttled spec-dialog flow as SpecSelectClickListener, but opens SubItemDialog in
 * mode 1 and also registers an add-to-cart animation callback.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.product.dialog.subitem.SubItemDialog

class SpecSelectTextClickListener(private val v:View,private val threshold:Long,private val activity:ProductActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 按钮控制，防止手速太快造成重复提交
        val timeNow = System.currentTimeMillis()
        if (timeNow - ClickUtil.getLastClickTime(this.v) > threshold || this.v is Checkable) {
            ClickUtil.setLastClickTime(this.v, timeNow)
            onSpecSelect(this.v as TextView)
        }
    }

    private fun onSpecSelect(view: TextView) {
        // applyReload receives the selection, and the animation callback passes the dialog's
        // itemId to applyCartImage. A null loader yields a null product.
        SubItemDialog(activity, 1,activity.getSpecSelector(),activity.getProductPresenter().getLoader()?.product)
                .onSelected { r -> activity.applyReload(r) }
                .setAddCartAnimCallback { itemId-> activity.applyCartImage(itemId)  }
                .show()
    }
}
