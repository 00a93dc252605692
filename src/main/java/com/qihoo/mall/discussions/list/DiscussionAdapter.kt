/*
 * Shows a list of Discussion rows plus one header row that holds a wrapping list of tags. Each
 * bind fills in the user avatar, level and VIP badges (loaded with Glide), the rating, the
 * content, a three-column image grid and an optional official reply. Folding takes two passes.
 * First, the holder's layout listener sees that the content's last line is ellipsized, marks the
 * item folded and rebinds the list. The fold button then appears, and each click on it flips
 * `unfold` and rebinds again. Tag clicks go from the header's TagAdapter to this adapter, then on
 * to the lambda given to setOnTagSelectedListener.
 */
package com.qihoo.mall.discussions.list

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.app.thirdparty.glide.CircleCropTransformation
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.parseIntOrZero
import com.qihoo.mall.common.ui.list.HeaderFooterAdapter
import com.qihoo.mall.common.ui.list.LoadMoreAdapter
import com.qihoo.mall.discussions.R
import com.qihoo.mall.discussions.data.Discussion
import com.qihoo.mall.discussions.data.DiscussionTag
import com.qihoo.mall.uikit.widget.image.RoundedImageView
import com.qihoo.mall.uikit.widget.ratingbar.RatingBar

class DiscussionAdapter(private val context: Context) : LoadMoreAdapter<Discussion>(context),
    DiscussionTagListener {

    /**
     * Stays null until setOnTagSelectedListener is called, so tag clicks made before then are
     * dropped.
     */
    private var tagListener: DiscussionTagListener? = null

    init {
        // The header is added once, at construction. It has no data of its own and reads the
        // `tags` list each time it binds.
        addHeader(HeaderAdapter(), true)
    }

    /**
     * Backing list for the header row. HeaderAdapter copies it into a new TagAdapter on every
     * header bind.
     */
    private val tags = mutableListOf<DiscussionTag>()

    /**
     * Receives clicks from the TagAdapter built in HeaderAdapter.bindViewHolder and passes them to
     * the registered listener.
     */
    override fun onTagClick(type: DiscussionTag) {
        tagListener?.onTagClick(type)
    }

    /**
     * Wraps the lambda so it can serve as a DiscussionTagListener. A second call replaces the
     * first listener.
     */
    fun setOnTagSelectedListener(listener: (type: DiscussionTag) -> Unit) {
        tagListener = TagSelectListenerWrapper(listener)
    }

    /**
     * With isReplace true the list is cleared first, so passing null or an empty list leaves no
     * tags. With false, new items are appended and null or empty input changes nothing. No notify
     * call is made here, so the header shows the new tags only on its next bind.
     */
    fun updateTags(items: List<DiscussionTag>?, isReplace: Boolean = true) {
        if (isReplace) {
            tags.clear()
        }
        if (items?.isNotEmpty() == true) {
            tags.addAll(items)
        }
    }

    /**
     * Either condition alone is enough. For example, 5 discussions with no tags still returns
     * true.
     */
    fun isEmpty(): Boolean {
        return tags.isEmpty() || itemCount < 1
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.discussions_list_item_layout, parent, false)
        return DiscussionViewHolder(view)
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DiscussionViewHolder) {
            return
        }
        getItem(position)?.let { item ->
            Glide.with(context).load(item.user.head)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.default_my_avatar)
                .error(R.drawable.default_my_avatar)
                .transform(CircleCropTransformation()).centerInside().into(holder.userHead)
            holder.userName.text = item.user.name
            holder.levelName.text = item.user.levelName
            Glide.with(context).load(item.user.levelIcon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(R.drawable.mine_level_icon_1)
                .error(R.drawable.mine_level_icon_1)
                .dontAnimate().centerInside().into(holder.levelIcon)

            // A null, empty or "0" isVip hides the VIP badge. Any other value, such as "1", shows
            // the VIP name and icon.
            if (item.user.isVip.isNullOrEmpty() || item.user.isVip == "0") {
                holder.vipArea.visibility = View.GONE
            } else {
                holder.vipArea.visibility = View.VISIBLE
                holder.vipName.text = item.user.vipName
                Glide.with(context).load(item.user.vipIcon)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.mine_vip_icon)
                    .error(R.drawable.mine_vip_icon)
                    .dontAnimate().centerInside().into(holder.vipIcon)
            }

            holder.rank.setStar(item.rank.parseIntOrZero())
            holder.productType.text = item.product
            holder.timeText.text = item.date
            // `folded` is set by the holder's layout listener once an ellipsis has been seen.
            // `unfold` is flipped by the fold button.
            if (item.folded) {
                holder.foldButton.visibility = View.VISIBLE
                if (item.unfold) {
                    // Expanded state: no line limit and no ellipsis, and the button offers to fold
                    // with an up arrow.
                    holder.contentText.maxLines = Int.MAX_VALUE
                    holder.contentText.ellipsize = null
                    holder.foldButton.setText(R.string.fold)
                    holder.foldButton.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(context, R.drawable.arrow_up_black), null
                    )
                } else {
                    // Collapsed state: six lines cut with a trailing ellipsis, and the button
                    // offers to unfold with a down arrow.
                    holder.contentText.maxLines = 6
                    holder.contentText.ellipsize = TextUtils.TruncateAt.END
                    holder.foldButton.setText(R.string.unfold)
                    holder.foldButton.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(context, R.drawable.arrow_down_black), null
                    )
                }
                // A new listener is built on each bind so it captures the item now shown in this
                // recycled holder. Repeat clicks within 800 ms are ignored.
                holder.foldButton.setOnClickListener(
                    FoldToggleClickListener(
                        holder.foldButton,
                        800, item, this, holder
                    )
                )
            } else {
                holder.foldButton.visibility = View.GONE
            }
            // Holders are recycled, and the layout listener is installed only once per holder. The
            // tag lets that listener find whichever discussion is bound now, so it must be set on
            // every bind.
            holder.contentText.tag = item
            holder.contentText.text = item.content
            // A fresh image adapter is created on each bind. It is given the full `images` list,
            // and `thumbnails` are added as its displayed items.
            val adapter = DiscussionImageAdapter(context, item.images)
            holder.imageList.adapter = adapter
            adapter.addItems(item.thumbnails)

            // A non-null reply shows the official area. A null reply hides it, so a recycled row
            // does not keep an earlier reply.
            item.reply?.let { reply ->
                holder.officialArea.visibility = View.VISIBLE
                Glide.with(context).load(reply.head)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.default_my_avatar)
                    .error(R.drawable.default_my_avatar)
                    .transform(CircleCropTransformation()).centerInside().into(holder.officialHead)
                holder.officialName.text = reply.name
                holder.officialTime.text = reply.time
                holder.officialContent.text = reply.content
            } ?: holder.let { v -> v.officialArea.visibility = View.GONE }
        }
    }

    /**
     * Views are looked up once per holder. The `init` block wires the folding detector and the
     * image grid.
     */
    inner class DiscussionViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val userHead: RoundedImageView =
            item.findViewById(R.id.discussionUserHead)
        val userName: TextView = item.findViewById(R.id.discussionUserName)
        val levelName: TextView = item.findViewById(R.id.discussionUserLevelName)
        val levelIcon: ImageView = item.findViewById(R.id.discussionUserLevelIcon)
        val vipArea: View = item.findViewById(R.id.discussionUserVipArea)
        val vipName: TextView = item.findViewById(R.id.discussionUserVipName)
        val vipIcon: ImageView = item.findViewById(R.id.discussionUserVipIcon)
        val rank: RatingBar = item.findViewById(R.id.discussionUserRank)
        val productType: TextView = item.findViewById(R.id.discussionProductType)
        val timeText: TextView = item.findViewById(R.id.discussionTime)
        val contentText: TextView = item.findViewById(R.id.discussion)
        val foldButton: TextView = item.findViewById(R.id.discussionFolder)
        val imageList: RecyclerView = item.findViewById(R.id.discussionImages)
        val officialArea: View =
            item.findViewById(R.id.discussionByOfficialArea)
        val officialHead: RoundedImageView =
            item.findViewById(R.id.discussionByOfficialHead)
        val officialName: TextView =
            item.findViewById(R.id.discussionByOfficialName)
        val officialTime: TextView = item.findViewById(R.id.discussionByOfficialTime)
        val officialContent: TextView =
            item.findViewById(R.id.discussionByOfficial)

        init {
            // Once the content gets ellipsized, mark the discussion as foldable and rebind.
            contentText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // This runs on every layout pass. An ellipsis count above 0 on the last line means
                // the text was cut.
                override fun onGlobalLayout() {
                    // The layout can be null before the text has been measured, and then nothing
                    // is checked.
                    contentText.layout?.let { layout ->
                        if (layout.lineCount > 0) {
                            (layout.getEllipsisCount(
                                layout.lineCount - 1
                            ) > 0).let { isEllipsisShown ->
                                if (isEllipsisShown) {
                                    (contentText.tag as? Discussion)?.let { item ->
                                        if (!item.folded) {
                                            item.folded = true
                                            // Rebinds every row so bindItemViewHolder can show the
                                            // fold button and apply the six-line collapsed state.
                                            notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
            // Images sit in three columns. Nested scrolling is off so the outer list handles
            // scrolling.
            imageList.let { rv ->
                rv.isNestedScrollingEnabled = false
                rv.layoutManager = GridLayoutManager(rv.context, 3)
            }
        }
    }

    /**
     * Adapts a plain lambda to the DiscussionTagListener interface.
     */
    class TagSelectListenerWrapper(private val listener: (type: DiscussionTag) -> Unit) :
        DiscussionTagListener {

        override fun onTagClick(type: DiscussionTag) {
            listener(type)
        }
    }

    /**
     * Binds the single header row, which holds the tag list.
     */
    inner class HeaderAdapter : HeaderFooterAdapter.ViewBinder() {
        override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.discussions_list_header_layout, parent, false)
            return TagListHolder(
                view
            )
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is TagListHolder) {
                return
            }
            // A new TagAdapter is built on each header bind and wired back to this adapter, so tag
            // clicks reach onTagClick above.
            val adapter =
                TagAdapter(
                    context
                ).setOnTagSelectedListener(this@DiscussionAdapter)
            holder.recyclerView.adapter = adapter
            adapter.addItems(tags)
        }

        inner class TagListHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * The header layout's root must be a RecyclerView, or this cast throws.
             */
            val recyclerView = v as RecyclerView

            init {
                recyclerView.isNestedScrollingEnabled = false
                // Flexbox wraps the tags into rows, packed from the start edge, with a divider
                // drawable between them.
                val layoutManager = FlexboxLayoutManager(recyclerView.context)
                layoutManager.justifyContent = JustifyContent.FLEX_START
                recyclerView.layoutManager = layoutManager
                val decoration = FlexboxItemDecoration(recyclerView.context)
                decoration.setDrawable(
                    ContextCompat.getDrawable(
                        recyclerView.context,
                        R.drawable.discussions_list_types_divider
                    )
                )
                recyclerView.addItemDecoration(decoration)
            }
        }
    }

    /**
     * Toggles a discussion between folded and expanded, with debouncing.
     */
    class FoldToggleClickListener(
        private val target: View,
        private val intervalMillis: Long,
        private val discussion: Discussion,
        private val adapter: DiscussionAdapter,
        private val holder: RecyclerView.ViewHolder
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within the interval, unless the view is checkable.
            if (currentTimeMillis - ClickUtil.getLastClickTime(target) > intervalMillis || target is Checkable) {
                ClickUtil.setLastClickTime(target, currentTimeMillis)
                // The state lives on the Discussion itself, so it survives rebinds and holder
                // recycling.
                discussion.unfold = !discussion.unfold
                // A full rebind applies the new line limit and the new button text and arrow.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
