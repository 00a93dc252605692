/*
 * Lists each SPU specification as a titled row of option chips in a FlowLayout. The specifications
 * and their options come from the SpecificationSelector. reload clears the list, refills it from
 * the helper's getSpus and sends one full refresh. Binding asks the helper for each
 * specification's options and rebuilds the chips. Each chip's enabled, selected and click state
 * follows the option's status string. Only unselected options report taps to the
 * SpecSelectListener.
 */
package com.qihoo.mall.product.dialog.subitem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.data.product.SPUSpecification
import com.qihoo.mall.product.SpecificationSelector
import com.qihoo.mall.uikit.widget.FlowLayout

class SpecificationAdapter(private val context: Context, private val helper: SpecificationSelector, private val listener: SpecSelectListener) :
    RecyclerView.Adapter<SpecificationAdapter.SpecificationViewHolder>() {

    /**
     * Elements are copied in by reload, so changes in the helper show only after the next reload.
     */
    private val specifications = mutableListOf<SPUSpecification>()

    private fun createOptionView(viewGroup: ViewGroup, option: SpecificationSelector.SpecificationItem): View =
        with(
            LayoutInflater.from(context).inflate(R.layout.product_sub_item_layout, viewGroup, false) as TextView
        ) {
            text = option.specification.name
            // Each chip is freshly inflated, so only the nonSelected branch ever wires it to
            // listener.onSelected. Any status other than these three leaves the chip in its layout
            // default.
            when (option.getStatus()) {
                "nonExist" -> {
                    isEnabled = false
                    ClickUtil.setSingleClickListener(this, null)
                }
                "selected" -> {
                    isEnabled = true
                    isSelected = true
                    ClickUtil.setSingleClickListener(this, null)
                }
                "nonSelected" -> {
                    isEnabled = true
                    isSelected = false
                    setOnClickListener {
                        val currentTimeMillis = System.currentTimeMillis()
                        // Uses the same 800 ms throttle as the gift rows, with Checkable views
                        // exempt.
                        if (currentTimeMillis - ClickUtil.getLastClickTime(this) > 800L || this is Checkable) {
                            ClickUtil.setLastClickTime(this, currentTimeMillis)
                            listener.onSelected(option)

                        }
                    }
                }
            }
            // The configured TextView is the result of the with block and is returned as the
            // option view.
            this
        }

    private fun getSpecification(position: Int) = specifications.getOrNull(position)

    /**
     * Null or empty options add nothing, but a refresh is still sent when notify is true.
     */
    private fun addSpecifications(options: List<SPUSpecification>?, notify: Boolean = true) {
        if (options != null) {
            if (options.isNotEmpty()) this.specifications.addAll(options)
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Defaults to no notify, so reload clears and refills with a single notifyDataSetChanged from
     * addSpecifications.
     */
    private fun clearSpecifications(notify: Boolean = false) {
        specifications.clear()
        if (notify) notifyDataSetChanged()
    }

    private fun renderOptions(optionLayout: FlowLayout, options: List<SpecificationSelector.SpecificationItem>) {
        optionLayout.run {
            // Removing old chips first keeps a recycled row from piling options from an earlier
            // bind on top of the new ones.
            removeAllViews()
            options.forEach {
                addView(createOptionView(this, it))
            }
        }
    }

    /**
     * Rebuilds the whole list from the helper, so option statuses change on screen only after this
     * call.
     */
    fun reload() {
        clearSpecifications()
        addSpecifications(helper.getSpus())
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) =
        SpecificationViewHolder(LayoutInflater.from(context).inflate(R.layout.product_sub_item_list_layout, viewGroup, false))

    override fun onBindViewHolder(holder: SpecificationViewHolder, position: Int) {
        val spec = getSpecification(position) ?: return

        holder.titleView.text = spec.name
        renderOptions(holder.optionsLayout, helper.getSpecificationItems(spec))
    }

    override fun getItemCount(): Int = specifications.size

    /**
     * Declared inner so init can read the adapter's context to get the chip spacing dimension.
     */
    inner class SpecificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.subItemListTitle)!!
        val optionsLayout: FlowLayout = view.findViewById<FlowLayout>(R.id.subItemList)!!

        init {
            optionsLayout.itemMargin = context.resources.getDimensionPixelSize(R.dimen.spacing_10)
        }
    }


    /**
     * Receives only options whose status was nonSelected when their chip was built.
     */
    interface SpecSelectListener {
        fun onSelected(specItem: SpecificationSelector.SpecificationItem)
    }


}
