/*
 * Shows a list of payment methods in a RecyclerView, one checkbox per row, and reports taps to one
 * registered listener. Callers fill the list with addPayTypes, empty it with clearItems and mark
 * the chosen method with selectPayType, which rewrites every item's isSelected flag.
 * onBindViewHolder draws each row from that flag, so after a rebind the checkbox shows the data,
 * not the last tap.
 */
package com.qihoo.mall.pay.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.pay.data.PayType

class PayTypeAdapter(private val context: Context) : RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder>() {

    private val payTypes = mutableListOf<PayType>()

    /**
     * Only one listener is kept; a later call replaces it, and taps before any call are dropped.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        listener = onItemClickListener
    }

    /**
     * Returns null for a position outside the list, and onBindViewHolder then leaves the holder
     * unchanged.
     */
    private fun getItem(position: Int): PayType? {
        return payTypes.getOrNull(position)
    }

    /**
     * 外部选择了支付方式，通知更新UI
     */
    fun selectPayType(payType: PayType) {
        // Matching is by the type string, so a PayType with type "x" against items "a" and "b"
        // leaves both unchecked.
        payTypes.forEach {
            it.isSelected = it.type == payType.type
        }
        notifyDataSetChanged()
    }

    /**
     * Appends without removing duplicates; a null or empty list adds nothing, yet refresh still
     * redraws.
     */
    fun addPayTypes(payType: List<PayType>?, refresh: Boolean) {
        if (!payType.isNullOrEmpty()) {
            payTypes.addAll(payType)
        }
        if (refresh) notifyDataSetChanged()
    }

    /**
     * With refresh left false, a following addPayTypes(..., true) can redraw once for both steps.
     */
    fun clearItems(refresh: Boolean = false) {
        payTypes.clear()
        if (refresh) notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayTypeViewHolder {
        val layoutId = R.layout.pay_type_list_item
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return PayTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: PayTypeViewHolder, position: Int) {
        getItem(position)?.let { data ->
            holder.name.text = data.name
            // A null description becomes empty text so a recycled row drops the previous item's
            // text.
            holder.desc.text = data.desc ?: ""
            // A remote icon URL takes priority; the local drawable is used only when icon is null
            // or empty.
            if (data.icon.isNullOrEmpty()) {
                data.imgRes?.let { holder.icon.setImageResource(it) }
            } else {
                Glide.with(context)
                    .asBitmap()
                    .load(data.icon)
                    .into(holder.icon)
            }
            // A tap toggles the box on screen but not isSelected; unless selectPayType is called,
            // the next bind restores it.
            holder.checkBox.isChecked = data.isSelected
            // Ignore repeated clicks within 800 ms, except on checkable views
            holder.checkBox.setOnClickListener {
                val lastClickTime = it.lastClickTime
                val nowTime = System.currentTimeMillis()
                // CheckBox is Checkable, so its taps always pass; for the row, a second tap 500 ms
                // later is dropped, one at 900 ms passes.
                if (nowTime - lastClickTime > 800L || it is Checkable) {
                    it.lastClickTime = nowTime
                    listener?.onItemClick(data, position)
                }
            }
            holder.itemLayout.setOnClickListener {
                val lastClickTime = it.lastClickTime
                val nowTime = System.currentTimeMillis()
                if (nowTime - lastClickTime > 800L || it is Checkable) {
                    it.lastClickTime = nowTime
                    listener?.onItemClick(data, position)
                }
            }

        }
    }

    override fun getItemCount(): Int {
        return payTypes.size
    }

    interface OnItemClickListener {
        fun onItemClick(payType: PayType, position: Int)
    }

    class PayTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox
        val itemLayout: View
        val icon: ImageView
        val name: TextView
        val desc: TextView

        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        init {
            itemLayout = view.findViewById(R.id.llItem)
            icon = view.findViewById(R.id.ivIcon)
            name = view.findViewById(R.id.tvPayType)
            desc = view.findViewById(R.id.tvPayDesc)
            checkBox = view.findViewById(R.id.checkbox)
        }
    }
}
