/*
 * Shows a pick-up code and its QR image in a dialog using the common_dialog style. onCreate
 * inflates the layout, sets the code text and has Glide load the image address into the image
 * view. onStart then centers the window at full width.
 */
package com.qihoo.mall.order.pickup

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.qihoo.mall.order.R
import com.qihoo.mall.order.entity.PickUpQRCode

class PickUpQRDialog(context: Context, private val pickUpResult: PickUpQRCode) : Dialog(
    context,
    R.style.common_dialog
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_dialog_pickup)
        // Views are looked up only after setContentView has created them.
        findViewById<TextView>(R.id.pickUpCode).text = pickUpResult.code
        Glide.with(context).load(pickUpResult.image).into(findViewById<ImageView>(R.id.pickUpQRCode))
    }

    /**
     * Runs after onCreate each time the dialog is shown. The window is null-checked before its
     * attributes change.
     */
    override fun onStart() {
        super.onStart()
        window?.let {
            it.attributes.gravity = Gravity.CENTER
            it.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

}
