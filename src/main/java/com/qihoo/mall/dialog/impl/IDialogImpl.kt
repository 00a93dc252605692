/*
 * Implements the IDialog service by opening ImageDialog or CouponDialog; every show call builds
 * and shows a new dialog.
 */
package com.qihoo.mall.dialog.impl

import android.app.Dialog
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.IDialog
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.dialog.coupon.CouponDialog
import com.qihoo.mall.dialog.image.ImageDialog

class IDialogImpl : IDialog {

    override fun init(context: Context) {
        IDialog.DefaultImpls.init(this, context)
    }

    override fun showMessage(context: Context, image: String, url: String?) {
        val dialog = ImageDialog(context, image)
        // An image tap navigates to url through the IRedirect service looked up via ARouter, then
        // closes the dialog.
        dialog.callback = {
            ARouter.getInstance()
                .navigation(IRedirect::class.java).navigate(context, url)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun showDialog(context: Context, image: String, callback: (Dialog) -> Unit) {
        val dialog = ImageDialog(context, image)
        // The caller receives the dialog and decides for itself whether to dismiss it.
        dialog.callback = {
            callback(dialog)
        }
        dialog.show()
    }

    override fun showCoupons(context: Context, coupons: List<Coupon>) {
        CouponDialog(context, coupons).show()
    }

}
