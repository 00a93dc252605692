/*
 * Shows a list of discussion image URLs as rounded, center-cropped thumbnails, and a tap on one
 * opens an image preview route. createItemViewHolder inflates the item layout into an
 * ImageViewHolder, and bindItemViewHolder loads the URL from getItem with Glide and attaches a new
 * ImageClickListener on each bind. The listener reads the adapter's imageUrls and context, so the
 * preview gets the constructor list and the tapped position rather than the adapter's item list.
 */
package com.qihoo.mall.discussions.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.list.HeaderFooterAdapter
import com.qihoo.mall.discussions.R
import com.qihoo.mall.uikit.widget.image.RoundedImageView

class DiscussionImageAdapter(private val context: Context, private val imageUrls: ArrayList<String>?) : HeaderFooterAdapter<String>() {
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val imageView = LayoutInflater.from(context).inflate(R.layout.discussions_list_item_image_layout, parent, false)
        return ImageViewHolder(imageView)
    }

    /**
     * item is the position passed to getItem; when that yields null nothing is set, so a recycled
     * view keeps its previous image and listener.
     */
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, item: Int) {
        if (holder is ImageViewHolder) {
            getItem(item)?.let {
                Glide.with(context)
                        .load(it)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.default_loading_product_image)
                        .error(R.drawable.default_loading_product_image_error)
                        .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(R.dimen.spacing_4)))
                        .centerCrop()
                        .into(holder.imageView)
                // The listener captures the position at bind time and uses an 800 ms window, so a
                // second tap within 800 ms of an accepted one is dropped.
                holder.imageView.setOnClickListener(ImageClickListener(holder.imageView, 800L, this@DiscussionImageAdapter, holder, item))
            }
        }
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertion throws when the view holder is built if the inflated layout has
         * no discussionImage view.
         */
        val imageView: RoundedImageView = itemView.findViewById<RoundedImageView>(R.id.discussionImage)!!
    }

    /**
     * Opens the image preview, ignoring repeated clicks within [delay] milliseconds.
     */
    internal class ImageClickListener(private val view: View, private val delay: Long, private val adapter: DiscussionImageAdapter, private val holder: RecyclerView.ViewHolder, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // The time is compared per view through ClickUtil, and Checkable views always pass.
            // Example: accepted at 1000 and tapped at 1700 gives 700, which is not over 800, so it
            // is ignored; a tap at 1801 opens the preview. Only accepted taps store a new time.
            if (currentTime - ClickUtil.getLastClickTime(view) > delay || view is Checkable) {
                ClickUtil.setLastClickTime(view, currentTime)
                // imageUrls may be null, in which case the preview receives a null list with the
                // position.
                ARouter.getInstance().build("/image/preview")
                        .withInt("position", position)
                        .withStringArrayList("image_preview_list", adapter.imageUrls)
                        .navigation(adapter.context)
            }
        }
    }

}
