/*
 * Binds a RecyclerView list of discussion image tiles, each either a picked image or the add-image
 * tile, and passes taps to an ImageActionListener. The item type decides which views show: types 1
 * and 2 show the image with a remove button, loaded by Glide from a local file or a URL string,
 * while any other type shows the upload tile with a count out of 9. Each of the three click
 * handlers throttles repeated taps per view through the last-click time stored by ClickUtil. The
 * remove handler also drops the item from the adapter itself after telling the listener.
 */
package com.qihoo.mall.discussions.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.list.HeaderFooterAdapter
import com.qihoo.mall.discussions.R
import com.qihoo.mall.discussions.data.DiscussionDataImage
import com.qihoo.mall.uikit.widget.image.RoundedImageView
import java.io.File

class DiscussionImageAdapter(
    private val context: Context
) : HeaderFooterAdapter<DiscussionDataImage>() {

    /**
     * Optional; with none set, taps still update click times and remove still deletes the item,
     * but nothing else is told.
     */
    private var listener: ImageActionListener? = null

    override fun createItemViewHolder(viewGroup: ViewGroup, type: Int): RecyclerView.ViewHolder =
        ImageViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.discussions_editor_item_image_layout, viewGroup, false
            )
        )

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setListener(listener: ImageActionListener): DiscussionImageAdapter {
        this.listener = listener
        return this
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageViewHolder -> {
                // getItem may give null, and then nothing is rebound, so the recycled views keep
                // their previous state and listeners.
                val holderItem = getItem(position)
                if (holderItem != null) {
                    // Clicks within 800 ms of the previous one are ignored
                    holder.image.apply {
                        setOnClickListener {
                            val currentTimeMillis = System.currentTimeMillis()
                            // The last-click time is stored per view, so image, remove and upload
                            // taps are throttled separately. A view that implements Checkable
                            // skips the 800 ms check, so a tap 300 ms after the last one still
                            // goes through for it.
                            if (currentTimeMillis - ClickUtil.getLastClickTime(holder.image) > 800L || holder.image is Checkable) {
                                ClickUtil.setLastClickTime(
                                    holder.image,
                                    currentTimeMillis
                                )
                                listener?.onImageClick(position);
                            }
                        }
                    }
                    holder.removeImage.apply {
                        setOnClickListener {
                            val currentTimeMillis = System.currentTimeMillis()
                            if (currentTimeMillis - ClickUtil.getLastClickTime(holder.removeImage)
                                > 800L || holder.removeImage is Checkable
                            ) {
                                ClickUtil.setLastClickTime(
                                    holder.removeImage,
                                    currentTimeMillis
                                )
                                // The listener is called before removeItem, while the item is
                                // still at position.
                                listener?.onRemoveImage(position)
                                removeItem(position)
                            }
                        }
                    }
                    holder.uploadImage.apply {
                        setOnClickListener {
                            val currentTimeMillis = System.currentTimeMillis()
                            if (currentTimeMillis - ClickUtil.getLastClickTime(holder.uploadImage)
                                > 800L || holder.uploadImage is Checkable
                            ) {
                                ClickUtil.setLastClickTime(
                                    holder.uploadImage,
                                    currentTimeMillis
                                )
                                // Only the add tile's upload view calls onAddImage, and it passes
                                // no position.
                                listener?.onAddImage()
                            }
                        }
                    }
                    when (holderItem.type) {
                        // Type 1 is a file path on the device, loaded as a File with no disk
                        // caching and rounded by the spacing_4 dimension.
                        1 -> {
                            holder.image.visibility = View.VISIBLE
                            holder.removeImage.visibility = View.VISIBLE
                            holder.uploadImage.visibility = View.GONE
                            Glide.with(context)
                                .load(File(holderItem.url))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(R.drawable.default_loading_product_image_error)
                                .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(
                                    R.dimen.spacing_4
                                )))
                                .into(holder.image)
                        }
                        // Type 2 is loaded from the url string; DATA caches the fetched source on
                        // disk but not the transformed result.
                        2 -> {
                            holder.image.visibility = View.VISIBLE
                            holder.removeImage.visibility = View.VISIBLE
                            holder.uploadImage.visibility = View.GONE
                            Glide.with(context)
                                .load(holderItem.url)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .error(R.drawable.default_loading_product_image_error)
                                .transform(RoundedCornersTransformation(context.resources.getDimensionPixelSize(
                                    R.dimen.spacing_4
                                )))
                                .into(holder.image)
                        }
                        else -> {
                            // Any other type is the add tile: the image and remove views are
                            // hidden and the label shows count, so a count of 3 gives "(3/9)".
                            holder.image.visibility = View.GONE
                            holder.removeImage.visibility = View.GONE
                            holder.uploadImage.visibility = View.VISIBLE
                            holder.uploadImageCount.text =
                                String.format("(%d/9)", holderItem.count)
                        }
                    }
                }
            }
        }
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup uses !!, so a layout missing any of these ids fails when the holder is
         * created.
         */
        val image: RoundedImageView = view.findViewById<RoundedImageView>(R.id.productDiscussionImage)!!
        val uploadImage: View = view.findViewById<View>(R.id.productDiscussionUploadImage)!!
        val uploadImageCount: TextView =
            view.findViewById<TextView>(R.id.productDiscussionUploadImageCount)!!
        val removeImage: View = view.findViewById<View>(R.id.productDiscussionRemoveImage)!!
    }

    /**
     * The positions passed in are adapter positions as of the last bind.
     */
    interface ImageActionListener {
        fun onAddImage()

        fun onImageClick(position: Int)

        fun onRemoveImage(position: Int)
    }
}
