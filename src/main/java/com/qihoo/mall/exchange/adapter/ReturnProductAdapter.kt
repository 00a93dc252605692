/*
 * Shows each returnable order item as a row with image, title, selection checkbox and quantity
 * stepper, and writes user changes straight back into the ItemInfo. Rows reuse views through a
 * ViewHolder kept in the view tag. Because of that, every listener and state is set again on each
 * bind so it points at the current item. The row, minus and plus buttons each have their own 800
 * ms debounce. The checkbox is enabled only for non-virtual items that still have some quantity
 * left to return.
 */
package com.qihoo.mall.exchange.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.list.BaseDataAdapter
import com.qihoo.mall.exchange.R
import com.qihoo.mall.exchange.entity.ItemInfo

class ReturnProductAdapter(context: Context) : BaseDataAdapter(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var itemView = convertView
        val holder: ViewHolder
        if (itemView == null) {
            // The first bind inflates and tags the view; later binds read the holder back from the
            // tag.
            itemView = LayoutInflater.from(context).inflate(R.layout.exchange_apply_return_product_item_, parent, false)!!
            holder = ViewHolder(itemView)
            itemView.setTag(holder)
        } else {
            holder = itemView.getTag() as ViewHolder
        }
        // A null item leaves the reused view showing whatever it showed before.
        val item = getItem(position) as ItemInfo?

        if (item != null) {

            Glide.with(context).asDrawable().load(item.img).placeholder(R.drawable.default_loading_product_image)
                    .error(R.drawable.default_loading_product_image_error).dontAnimate().into(holder.image)

            //800ms内的重复点击不处理
            holder.itemLayout.setOnClickListener(object : View.OnClickListener{
                // A click counts when more than 800 ms have passed since the last recorded click
                // on this view, or when the clicked view is Checkable. Example: clicks at 1000 and
                // 1500 ms, the second is dropped; a third at 1900 ms opens the product page.
                override fun onClick(v: View?) {
                    val current = System.currentTimeMillis()
                    if (current - ClickUtil.getLastClickTime(holder.itemLayout) > 800 || v is Checkable) {
                        ClickUtil.setLastClickTime(holder.itemLayout, current)
                    ARouter.getInstance().build("/product/product").withString("id", item.itemId).navigation(context)
                    }
                }
            })

            //先移除监听，避免复用时设置选中状态触发回调
            holder.checkBox.setOnCheckedChangeListener(null)
            // Restores the item's own selection, since a reused row may still show another item's
            // state.
            holder.checkBox.isChecked = item.isChecked
            holder.checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Storing the choice on the item keeps it across view reuse.
                    item.isChecked = isChecked
                }
            })

            holder.titleView.text = item.title
            // The stepper is hidden when nothing is left to return.
            holder.countLayout.visibility = if (item.remainNum == 0) View.GONE else View.VISIBLE
            holder.countView.text = String.format("%d", item.currentNum)
            holder.decreaseButton.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val current = System.currentTimeMillis()
                    if (current - ClickUtil.getLastClickTime(holder.decreaseButton) > 800 || v is Checkable) {
                        ClickUtil.setLastClickTime(holder.decreaseButton, current)
                    // Lower bound is 1: with currentNum 1 a tap changes nothing, with 3 it shows
                    // 2.
                    if (item.currentNum > 1) {
                        holder.countView.text = String.format("%d", --item.currentNum)
                        }
                    }
                }
            })
            holder.increaseButton.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val current = System.currentTimeMillis()
                    if (current - ClickUtil.getLastClickTime(holder.increaseButton) > 800 || v is Checkable) {
                        ClickUtil.setLastClickTime(holder.increaseButton, current)
                    // Upper bound is remainNum: with remainNum 3, currentNum 2 becomes 3, and a
                    // further tap does nothing.
                    if (item.currentNum < item.remainNum) {
                        holder.countView.text = String.format("%d", ++item.currentNum)
                        }
                    }
                }
            })

            // The virtual check comes first, so a virtual item with remainNum 0 shows the virtual
            // text. A disabled checkbox still shows item.isChecked.
            if (item.virtualFlag == 1) {
                holder.checkBox.isEnabled = false
                holder.mostCountView.setText(R.string.exchange_apply_type_virtual)
            } else if (item.remainNum == 0) {
                holder.mostCountView.setText(R.string.exchange_apply_type_can_not_return)
                holder.checkBox.isEnabled = false
            } else {
                // remainNum is filled into the format string, e.g. 3 for an item with three units
                // left.
                holder.mostCountView.text = String.format(context.getString(R.string.exchange_apply_type_can_select_count), item.remainNum)
                holder.checkBox.isEnabled = true
            }
        }

        return itemView
    }

    /**
     * Finds every child view once at inflation; each as-cast throws if an id is missing from the
     * layout.
     */
    class ViewHolder constructor(view: View) {
        val itemLayout: LinearLayout
        val checkBox: CheckBox
        val image: ImageView
        val titleView: TextView
        val countLayout: LinearLayout
        val decreaseButton: ImageView
        val countView: TextView
        val increaseButton: ImageView
        val mostCountView: TextView

        init {
            itemLayout = view.findViewById<View>(R.id.llt_item) as LinearLayout
            checkBox = view.findViewById<View>(R.id.cbx_select_product) as CheckBox
            image = view.findViewById<View>(R.id.img_pic) as ImageView
            titleView = view.findViewById<View>(R.id.txt_title) as TextView
            countLayout = view.findViewById<View>(R.id.llt_count) as LinearLayout
            decreaseButton = view.findViewById<View>(R.id.img_decrease) as ImageView
            countView = view.findViewById<View>(R.id.txt_count) as TextView
            increaseButton = view.findViewById<View>(R.id.img_increase) as ImageView
            mostCountView = view.findViewById<View>(R.id.txt_most_count) as TextView
        }
    }
}
