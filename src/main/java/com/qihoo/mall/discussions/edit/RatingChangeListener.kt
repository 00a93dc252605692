/*
 * Stores a new star count on the row's data, rebinds that row so the rank text follows, and posts
 * a DiscussionTagName so the activity marks the screen modified.
 */
package com.qihoo.mall.discussions.edit

import androidx.recyclerview.widget.RecyclerView

import com.qihoo.mall.discussions.data.DiscussionData
import com.qihoo.mall.discussions.model.DiscussionTagName
import com.qihoo.mall.uikit.widget.ratingbar.RatingBar

import org.greenrobot.eventbus.EventBus

class RatingChangeListener(
    private val data: DiscussionData,
    private val adapter: DiscussionsEditorAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val position: Int
) : RatingBar.OnRatingChangeListener {

    override fun onRatingChanged(newStar: Int) {
        data.rank = newStar
        adapter.notifyItemChanged(position)
        EventBus.getDefault().post(DiscussionTagName(adapter.orderId))
    }
}
