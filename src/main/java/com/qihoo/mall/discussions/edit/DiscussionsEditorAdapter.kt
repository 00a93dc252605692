/*
 * Binds each editable review row: product image, title, type, star rating, text body with a length
 * counter, and a grid of picked images. The row's DiscussionData is the single store. The holder's
 * text watcher, RatingChangeListener and ImageSelectionListener all write into it, and the last
 * two call notifyItemChanged so the row rebinds from that data. Every edit posts a
 * DiscussionTagName with the adapter's orderId, which the activity uses to mark the screen
 * modified.
 */
package com.qihoo.mall.discussions.edit

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.thirdparty.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.mall.common.ui.list.HeaderFooterAdapter
import com.qihoo.mall.discussions.R
import com.qihoo.mall.discussions.data.DiscussionData
import com.qihoo.mall.discussions.model.DiscussionTagName
import com.qihoo.mall.uikit.widget.image.RoundedImageView
import com.qihoo.mall.uikit.widget.ratingbar.RatingBar

import org.greenrobot.eventbus.EventBus

class DiscussionsEditorAdapter(
    internal val activity: DiscussionsEditorActivity,
    internal val orderId: String?
) : HeaderFooterAdapter<DiscussionData>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.discussions_editor_item_layout, parent, false)
        return EditorItemViewHolder(view)
    }

    override fun bindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder !is EditorItemViewHolder) {
            return
        }
        val currentData = getItem(position) ?: return
        // Holders are recycled, so the watcher must learn which item it now edits before any text
        // arrives.
        viewHolder.itemPosition = position
        Glide.with(activity)
            .load(currentData.image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.default_loading_product_image_error)
            .transform(RoundedCornersTransformation(activity.resources.getDimensionPixelSize(R.dimen.spacing_4)))
            .centerInside()
            .into(viewHolder.image)
        viewHolder.title.text = currentData.title
        viewHolder.type.text = currentData.type
        // A null rank is shown and labelled as 5 stars but is not written back to the data.
        viewHolder.rank.setStar(currentData.rank ?: 5)
        // The listener keeps this bind's data and position; a new one replaces it on every bind.
        viewHolder.rank.setOnRatingChangeListener(
            RatingChangeListener(
                currentData,
                this,
                viewHolder,
                position
            )
        )
        viewHolder.rankText.text = activity.resources.getString(
            R.string.discussions_editor_item_rank,
            (currentData.rank ?: 5)
        )
        // Detach the watcher while the stored content is restored
        viewHolder.content.removeTextChangedListener(viewHolder)
        val length = currentData.content?.length ?: 0
        // Restoring the text with the watcher attached would rewrite the content and post a change
        // event, marking the screen modified on a mere rebind.
        viewHolder.content.setText(currentData.content)
        viewHolder.content.setSelection(length)
        viewHolder.content.addTextChangedListener(viewHolder)
        // The counter is enabled for 0 to 499 characters and disabled from 500 on.
        viewHolder.textLength.isEnabled = length < 500
        viewHolder.textLength.text = length.toString()
        // A fresh image adapter is built on each bind, so every rebind shows the images
        // getDiscussionDataImages returns at that moment.
        val imageAdapter = DiscussionImageAdapter(activity)
            .setListener(
                ImageSelectionListener(
                    currentData,
                    this,
                    viewHolder,
                    position
                )
            )
        viewHolder.imageList.adapter = imageAdapter
        imageAdapter.addItems(currentData.getDiscussionDataImages())
    }

    /**
     * Also serves as the content field's TextWatcher, which bindItemViewHolder adds and removes.
     */
    inner class EditorItemViewHolder(view: View) : RecyclerView.ViewHolder(view),
        TextWatcher {

        val image = view.findViewById<RoundedImageView>(R.id.productImage)!!
        val title: TextView = view.findViewById(R.id.productTitle)
        val type: TextView = view.findViewById(R.id.productType)
        val rank: RatingBar = view.findViewById(R.id.productRank)
        val rankText: TextView = view.findViewById(R.id.productRankText)
        val content: EditText = view.findViewById(R.id.productDiscussion)
        val textLength: TextView = view.findViewById(R.id.productDiscussionTextLength)
        val imageList: RecyclerView = view.findViewById(R.id.productDiscussionImages)
        var itemPosition: Int = 0

        init {
            // Nested scrolling is off so the three-column image grid moves with the outer list
            // instead of scrolling on its own.
            imageList.isNestedScrollingEnabled = false
            imageList.layoutManager = GridLayoutManager(imageList.context, 3)
            content.setOnTouchListener(ParentScrollTouchListener)
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * Writes the full text into the item at itemPosition, updates the counter with the same
         * 500 limit, and posts a change event on every keystroke.
         */
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            val content = text.toString()
            val length = content.length
            getItem(itemPosition)?.let {
                it.content = content
            }
            textLength.isEnabled = length < 500
            textLength.text = length.toString()
            EventBus.getDefault().post(DiscussionTagName(orderId))
        }
    }
}
