/*
 * Feeds a RecyclerView of brand images. addBrands appends to the list and clearBrands empties it.
 * Each bound row loads the brand picture with Glide and gets a BrandClickListener that opens a
 * product list for that brand. Both mutators can skip notifyDataSetChanged, so a caller can clear
 * and refill the list with a single refresh.
 */
package com.qihoo.mall.home.channel.fixed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.home.R

class BrandAdapter(private val context: Context) : RecyclerView.Adapter<BrandAdapter.BrandViewHolder>() {
    private val brands = ArrayList<CategoryBrand>()

    fun getBrand(position: Int) = brands[position]

    /**
     * Appends rather than replaces; a null or empty list adds nothing, yet notify still triggers a
     * refresh.
     */
    fun addBrands(brands: List<CategoryBrand>?, notify: Boolean = true) {
        if (brands?.isNotEmpty() == true) {
            this.brands.addAll(brands)
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    fun clearBrands(notify: Boolean) {
        brands.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = brands.size

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        val brand = getBrand(position)
        if (brand != null) {
            Glide.with(context)
                .load(brand.image)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_loading_product_image)
                .error(R.drawable.default_loading_product_image)
                .dontAnimate()
                .centerCrop()
                .into(holder.imageView)

            // A fresh listener is set on every bind, so a recycled row opens the brand it now
            // shows rather than an earlier one.
            holder.imageView.setOnClickListener(BrandClickListener(holder.imageView, 800, brand, this, holder))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BrandViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.home_category_brand_item_layout,
                viewGroup,
                false)
        return BrandViewHolder(view)
    }

    class BrandViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById<ImageView>(R.id.categoryBrandImage)!!
    }

    fun getContext() = context
}
