/*
 * Debounced click handler that opens a SubItemDialog. It feeds the dialog's selection back into
 * applyReload and its add-to-cart animation callback into applyCartImage.
 */
package com.qihoo.mall.product

import android.view.View
import android.widget.Checkable
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.product.dialog.subitem.SubItemDialog

class SubItemDialogClickListener internal constructor(private val target: View, private val interval: Long, private val activity: ProductActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        val current = System.currentTimeMillis()
        if (current - ClickUtil.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtil.setLastClickTime(target, current)
            // The 2 is passed through unchanged. The product is null when the presenter has no
            // loader or the loader has no product. Both callbacks are set before show, so they are
            // in place before the user can interact.
            SubItemDialog(
                    activity,
                    2,
                    activity.getSpecSelector(),
                    activity.getProductPresenter().getLoader()?.product
            )
                    .onSelected { selected -> activity.applyReload(selected) }
                    .setAddCartAnimCallback { skuId -> activity.applyCartImage(skuId) }
                    .show()
        }
    }

}
