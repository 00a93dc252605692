/*
 * Shows the order's products as rows, each with an image, title, type text, a flow of clickable
 * service tags, a formatted price, a quantity and an optional nested gift list. Products build up
 * in a private list through addProducts and are removed by clearProducts, and both notify only
 * when asked. On each bind the tag views are rebuilt inside the FlowLayout, and each tag gets a
 * TagClickListener holding this adapter so it can use the adapter's context to navigate. Gifts
 * appear by attaching a new GiftAdapter to the row's nested RecyclerView, whose layout manager and
 * divider are set once when the holder is made.
 */
package com.qihoo.mall.submitorder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.data.product.SimpleProductH
import com.qihoo.mall.data.product.SimpleProductTag
import com.qihoo.mall.uikit.widget.FlowLayout
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration

class SubmitOrderProductAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val products = mutableListOf<SimpleProductH>()

    /**
     * Inflates a tag chip without attaching it, so the caller adds it with its own margins. The
     * listener gets the TextView, an 800 ms interval and the tag, so taps within that interval are
     * ignored before the tag's url is opened.
     */
    private fun createTagView(tag: SimpleProductTag, group: ViewGroup): View {
        val tagView = LayoutInflater.from(context).inflate(
            R.layout.submit_order_product_service_layout, group, false)

        val serviceTagTextView = tagView.findViewById<TextView>(R.id.submitOrderProductServiceTag)
        serviceTagTextView.text = tag.text
        val listener = TagClickListener(serviceTagTextView, 800, this, tag)
        serviceTagTextView.setOnClickListener(listener)
        return tagView
    }

    private fun getProduct(position: Int): SimpleProductH? {
        return products.getOrNull(position)
    }

    /**
     * A null or empty list adds nothing, yet notifyDataSetChanged still runs when shouldNotify is
     * true.
     */
    fun addProducts(products : List<SimpleProductH>?, shouldNotify: Boolean = true) {
        if (products != null && products.isNotEmpty()) {
            this.products.addAll(products)
        }
        if (shouldNotify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Defaults to no notify, so a clear followed by addProducts with the default flag refreshes
     * once.
     */
    fun clearProducts(shouldNotify: Boolean = false) {
        this.products.clear()
        if (shouldNotify) {
            notifyDataSetChanged()
        }
    }


    fun createProductHolder(viewGroup: ViewGroup, viewType: Int) : ProductHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.submit_order_product_layout,
            viewGroup, false)
        return ProductHolder(view)
    }

    fun bindProductHolder(holder: ProductHolder, position: Int) {
        val item = getProduct(position)
        if (item != null) {
            Glide.with(context)
                .load(item.info.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image_error)
                .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.spacing_4)))
                .dontAnimate()
                .into(holder.image)

            holder.title.text = item.info.title
            holder.type.text = item.info.type

            val tags = item.info.tags
            // Hiding the container when there are no tags keeps a recycled row from showing the
            // previous product's chips.
            if (tags.isNullOrEmpty()) {
                holder.services.visibility = View.GONE
            } else {
                holder.services.visibility = View.VISIBLE
                // Recycled holders still hold chips from an earlier product, and clearing first
                // stops chips piling up with each bind.
                holder.services.removeAllViews()
                for (tag in tags) {
                    // Each chip gets its own MarginLayoutParams with a right margin of spacing_3
                    // pixels, which spaces the chips apart in the flow.
                    val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        rightMargin = context.resources.getDimensionPixelSize(R.dimen.spacing_3)
                    }
                    holder.services.addView(createTagView(tag, holder.services),
                        layoutParams)
                }
            }

            // The raw price is formatted by PriceFormatter and then inserted into the price string
            // resource.
            holder.price.text = context.resources.getString(R.string.price, PriceFormatter.formatString(item.info.price))
            // %d formats the count as an integer, so a count of 2 shows as x2.
            holder.count.text = String.format("x%d", item.count)

            val gifts = item.gift
            // With no gifts the nested list is only hidden, and any adapter set on an earlier bind
            // stays attached.
            if (gifts.isNullOrEmpty()) {
                holder.giftList.visibility = View.GONE
            } else {
                holder.giftList.visibility = View.VISIBLE
                // A new GiftAdapter is created on every bind and reads the product's gift list
                // directly.
                holder.giftList.adapter = GiftAdapter(context, gifts)
            }

        }
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindProductHolder(holder as ProductHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createProductHolder(group, viewType)
    }

    class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.submitOrderProductImage)!!
        val title = view.findViewById<TextView>(R.id.submitOrderProductTitle)!!
        val type = view.findViewById<TextView>(R.id.submitOrderProductType)!!
        val services = view.findViewById<FlowLayout>(R.id.submitOrderProductServices)!!
        val price = view.findViewById<TextView>(R.id.submitOrderProductPrice)!!
        val count = view.findViewById<TextView>(R.id.submitOrderProductCount)!!
        val giftList = view.findViewById<RecyclerView>(R.id.submitOrderProductGiftList)!!

        init {
            // Turning off nested scrolling stops the inner gift list from taking scroll gestures
            // inside the outer product list.
            giftList.isNestedScrollingEnabled = false
            giftList.layoutManager = LinearLayoutManager(giftList.context, LinearLayoutManager.VERTICAL, false)
            // The divider is added once in init rather than on bind, so decorations do not stack
            // when the holder is rebound. Its arguments are 0 and 10 dp converted to pixels.
            giftList.addItemDecoration(
                DividerItemDecoration(
                    giftList.context,
                    LinearLayoutManager.VERTICAL,
                    0,
                    DensityUtil2.dpToPx(10)
                )
            )
        }
    }
}
