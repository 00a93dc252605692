/*
 * Holds the images a user picks as return proof and shows each one with Glide next to a delete
 * button. addImages appends, clearImages empties, and the delete button removes the row's index.
 * getUploadImagePaths hands out the live list, so callers see every later change. Each change
 * redraws only if notify is requested or after a delete.
 */
package com.qihoo.mall.exchange.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.setSingleClickListener
import com.qihoo.mall.exchange.R

/**
 *  description: 退换货上传凭证Adapter
 */
class ExchangeReturnUploadAdapter(private val context: Context) : RecyclerView.Adapter<ExchangeReturnUploadAdapter.ReturnImageViewHolder>() {
    private val uploadImagePaths: ArrayList<String> = ArrayList()

    /**
     * Returns the backing list itself, so edits made through it affect the adapter without any
     * notify.
     */
    fun getUploadImagePaths(): ArrayList<String> = uploadImagePaths

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReturnImageViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.exchange_apply_return_upload_image_item, parent, false)
        return ReturnImageViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ReturnImageViewHolder, position: Int) {
        if (uploadImagePaths.size == 0) return
        val item = uploadImagePaths[position]
        Glide.with(context)
            .load(item)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.exchange_apply_product_image_fail)
            .centerCrop()
            .into(holder.imageView)

        // Removes the index captured at bind time. notifyDataSetChanged rebinds every row, so each
        // delete listener is reset to its row's current index.
        holder.deleteView.setSingleClickListener(View.OnClickListener {
            uploadImagePaths.removeAt(position)
            notifyDataSetChanged()
        })
    }

    override fun getItemCount(): Int = uploadImagePaths.size

    /**
     * Appends after the existing images and does not check for duplicates; a null or empty
     * argument adds nothing.
     */
    fun addImages(imagePaths: List<String>?, notify: Boolean) {
        imagePaths?.let {
            if (it.isNotEmpty()) {
                uploadImagePaths.addAll(it)
            }
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * notify defaults to false, so without a later refresh the list keeps showing the removed
     * rows.
     */
    fun clearImages(notify: Boolean = false) {
        uploadImagePaths.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    class ReturnImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.img_upload_image)
        val deleteView: ImageView = itemView.findViewById(R.id.img_upload_image_delete)

    }
}
