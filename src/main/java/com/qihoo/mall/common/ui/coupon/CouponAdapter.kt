/*
 * A RecyclerView adapter that shows each string of a nullable list as the title of one row,
 * inflating the coupon info item layout. The framework overrides only delegate to
 * createItemViewHolder and bindItemViewHolder, and a null list yields zero rows.
 */
package com.qihoo.mall.common.ui.coupon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CouponAdapter(private val context: Context, item: List<String>?) : RecyclerView.Adapter<CouponAdapter.CouponInfoViewHolder>() {

    private val mItem = item

    /**
     * getOrNull gives null for a null list or an index out of range, and bind then leaves the
     * row's text as it was.
     */
    private fun getItem(position: Int): String? {
        return mItem?.getOrNull(position)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): CouponInfoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.common_coupon_item_info_layout, parent, false)
        return CouponInfoViewHolder(view)
    }

    fun bindItemViewHolder(holder: CouponInfoViewHolder, position: Int) {
        getItem(position)?.let {
            holder.titleView.text = it
        }
    }

    override fun getItemCount() = mItem?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponInfoViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: CouponInfoViewHolder, position: Int) {
        bindItemViewHolder(holder, position)
    }

    inner class CouponInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The !! makes a layout without this id fail when the holder is created rather than when
         * it is bound.
         */
        val titleView: TextView = view.findViewById<TextView>(R.id.commonCouponInfo)!!
    }
}
