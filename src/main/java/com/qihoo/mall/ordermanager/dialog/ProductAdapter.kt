/*
 * Lists the products returned by an order check. Each row shows an image, a stock tip, a title, a
 * shortfall count, and a nested gift list when the product has gifts. A product is normal when its
 * insufficient value is zero or less; otherwise its title is disabled and a count such as "x1" is
 * shown. Each holder sets up its gift list once in init, and every binding attaches a new
 * GiftAdapter for that product's gifts.
 */
package com.qihoo.mall.ordermanager.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.ordermanager.R
import com.qihoo.mall.ordermanager.data.OrderItem
import com.qihoo.mall.uikit.widget.image.RoundedImageView
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration

class ProductAdapter(private val context: Context, private val list: List<OrderItem>) :
    RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.order_manager_product_layout, viewGroup, false
        )
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        // Positions outside the list are skipped silently.
        val product = list.getOrNull(position) ?: return
        // An insufficient value of 0 or less counts as in stock; any positive value marks the
        // product as short.
        val normal = product.insufficient <= 0

        Glide.with(context)
            .load(product.image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image_error)
            .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.spacing_4)))
            .dontAnimate()
            .into(holder.image)

        if (product.stock.isNullOrBlank()) {
            holder.tips.visibility = View.GONE
        } else {
            holder.tips.visibility = View.VISIBLE
            holder.tips.text = product.stock
        }

        holder.title.text = product.title
        holder.title.isEnabled = normal

        if (!normal) {
            holder.count.visibility = View.VISIBLE
            // Formats the shortfall, for example an insufficient value of 4 gives "x4".
            holder.count.text = "x%d".format(product.insufficient)
            holder.count.isEnabled = normal
        } else {
            holder.count.visibility = View.GONE
        }

        // With no gifts, the list is hidden and its previous adapter stays attached but unseen.
        if (product.gift.isNullOrEmpty()) {
            holder.giftList.visibility = View.GONE
        } else {
            holder.giftList.visibility = View.VISIBLE
            holder.giftList.adapter = GiftAdapter(context, product.gift)
        }
    }

    override fun getItemCount() = list.size

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RoundedImageView = view.findViewById<RoundedImageView>(R.id.orderManagerProductImage)!!
        val tips: TextView = view.findViewById<TextView>(R.id.orderManagerProductTips)!!
        val title: TextView = view.findViewById<TextView>(R.id.orderManagerProductTitle)!!
        val count: TextView = view.findViewById<TextView>(R.id.orderManagerProductCount)!!
        /**
         * Like the other views, this throws at holder creation if the layout lacks the id.
         */
        val giftList: RecyclerView = view.findViewById<RecyclerView>(R.id.orderManagerProductGiftList)!!

        /**
         * Runs once per holder, so the layout manager and divider are not added again when the row
         * is rebound.
         */
        init {
            giftList.apply {
                // Nested scrolling is turned off so the inner gift list does not scroll on its own
                // inside the outer product list.
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // The gift divider is given 0 and a 10 dp value converted to pixels.
                addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL, 0,
                    DensityUtil2.dpToPx(10)))
            }
        }
    }
}
