/*
 * Shows the images attached to a return or exchange detail in a RecyclerView, loading each path
 * with Glide. replaceImages is the only method that fills the backing list. Tapping an image opens
 * the "/image/preview" route with the whole list and the tapped index. ImagePreviewClickListener
 * reads the adapter's list directly, and a per-view last-click time drops repeated taps.
 */
package com.qihoo.mall.exchange.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.exchange.R

/**
 *  description: 退换货详情图片Adapter
 */
class ExchangeDetailUploadAdapter(private val context: Context) : RecyclerView.Adapter<ExchangeDetailUploadAdapter.ExchangeDetailUploadViewHolder>() {
    /**
     * The same list object is passed to the preview screen, so its order defines the preview
     * positions.
     */
    private val uploadImagePaths: ArrayList<String> = ArrayList()

    fun getContext(): Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExchangeDetailUploadViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.exchange_detail_upload_image_item, parent, false)
        return ExchangeDetailUploadViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ExchangeDetailUploadViewHolder, position: Int) {
        if (uploadImagePaths.size == 0) return
        val item = uploadImagePaths[position]
        Glide.with(context)
            .load(item)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.exchange_apply_product_image_fail)
            .centerCrop()
            .into(holder.imageView)

        // A fresh listener is set on each bind so it captures this row's position; repeat taps
        // within 800 ms are ignored.
        holder.imageView.setOnClickListener(ImagePreviewClickListener(holder.imageView, 800, this, position))
    }

    override fun getItemCount(): Int = uploadImagePaths.size

    /**
     * A null or empty argument leaves the current images in place; with notify true the list is
     * still redrawn. For example, replaceImages(emptyList(), true) keeps the old images.
     */
    fun replaceImages(imagePaths: List<String>?, notify: Boolean) {
        imagePaths?.let {
            if (it.isNotEmpty()) {
                uploadImagePaths.clear()
                uploadImagePaths.addAll(it)
            }
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    class ExchangeDetailUploadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.img_upload_image)
    }

    class ImagePreviewClickListener(
        private val imageView: View,
        private val delay: Long,
        private val adapter: ExchangeDetailUploadAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val current = System.currentTimeMillis()
            // A tap counts only if more than delay ms have passed since the view's last accepted
            // tap, or if the view is Checkable, which skips the check. With delay 800 and a last
            // tap at 1000, a tap at 1500 is dropped and one at 1900 opens the preview.
            if (current - imageView.lastClickTime > delay || imageView is Checkable) {
                imageView.lastClickTime = current
                ARouter.getInstance()
                    .build("/image/preview")
                    .withInt("position", position)
                    .withStringArrayList("image_preview_list", adapter.uploadImagePaths)
                    .navigation(adapter.getContext())
            }
        }

    }
}
