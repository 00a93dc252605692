/*
 * Shows product search results followed by one footer row that says whether more results can be
 * loaded. The item count is the number of results plus one, or zero when there are no results.
 * getItemViewType marks the last position as the footer (type 1) and every other position as a
 * result (type 0), and creating and binding views both switch on those same two values. Results
 * pile up through addResults until clearResults empties them. setHasMore picks which footer view
 * is visible when the footer is next bound. Taps on a result row are dropped if they repeat within
 * 800 ms, using the per-view time that ClickUtil keeps.
 */
package com.qihoo.mall.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.StringUtils
import com.qihoo.mall.data.search.SearchResult
import com.qihoo.mall.search.R

class SearchResultAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    private var onResultClickListener: OnResultClickListener? = null
    /**
     * Read each time the footer is bound, to choose between the "more" view and the "nothing"
     * view.
     */
    private var hasMore = false
    private val results = arrayListOf<SearchResult>()

    /**
     * position must be below results.size. The footer position is never passed here, because it is
     * routed to the footer binder.
     */
    private fun getResult(position: Int): SearchResult? {
        return results[position]
    }

    class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout = view.findViewById(R.id.llItem) as View
        val picture = view.findViewById(R.id.ivPic) as ImageView
        val tagView = view.findViewById(R.id.tvTag) as TextView
        val title = view.findViewById(R.id.tvTitle) as TextView
        val priceSale = view.findViewById(R.id.tvPriceSale) as TextView
        val noProduct = view.findViewById(R.id.tvNoProduct) as TextView
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val moreFooter = view.findViewById<LinearLayout>(R.id.more_foot_view)!!
        val nothingFooter = view.findViewById<ConstraintLayout>(R.id.nothing_foot_view)!!
    }

    /**
     * Example: with 3 results getItemCount is 4, so positions 0 to 2 return 0 and position 3
     * returns 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == results.size) {
            return 1
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than 0 or 1 gives null, and the !! then throws. getItemViewType only
        // ever returns 0 or 1.
        return when(viewType) {
            0-> {
                val view =  LayoutInflater.from(context).inflate(R.layout.search_item_result, parent, false)
                ResultViewHolder(view)
            }
            1-> {
                val view =  LayoutInflater.from(context).inflate(R.layout.common_list_footer_view, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                null
            }
        }!!

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0-> {
                bindResultViewHolder(holder as ResultViewHolder, position)
            }
            1-> {
                bindFooterViewHolder(holder as FooterViewHolder, position)
            }
        }
    }

    /**
     * The footer's content depends only on hasMore, not on position.
     */
    private fun bindFooterViewHolder(holder: FooterViewHolder, position: Int) {
        if (hasMore) {
            holder.moreFooter.visibility = View.VISIBLE
            holder.nothingFooter.visibility = View.GONE
        } else {
            holder.moreFooter.visibility = View.GONE
            holder.nothingFooter.visibility = View.VISIBLE
        }
    }

    private fun bindResultViewHolder(holder: ResultViewHolder, position: Int) {
        val result = getResult(position)
        if (result != null) {
            // Clears the image a recycled holder may still show, so the previous product's picture
            // isn't visible while Glide loads the new one.
            holder.picture.setImageDrawable(null)
            Glide.with(context)
                    .asDrawable()
                    .load(result.image)
                    .into(holder.picture)
            // A null or empty tag hides the tag view entirely, so the row has no blank label.
            if (result.tag(context).isNullOrEmpty()) {
                holder.tagView.visibility = View.GONE
            } else {
                holder.tagView.visibility = View.VISIBLE
                holder.tagView.text = result.tag(context)
            }
            holder.title.text = StringUtils.fromHtml(result.title)
            // The formatted price is put into the R.string.price template.
            holder.priceSale.text = context.getString(R.string.price, PriceFormatter.formatString(result.price))
            // A stock of zero or less shows the no-product label.
            holder.noProduct.visibility = if (result.stock > 0) View.GONE else View.VISIBLE
            val view = holder.itemLayout
            view.setOnClickListener {
                // Ignores repeated clicks within 800 ms, except on checkable views
                val currentTimeMillis = System.currentTimeMillis()
                // The stored time changes only when a tap is accepted, so ignored taps don't push
                // the 800 ms window forward.
                if (currentTimeMillis - ClickUtil.getLastClickTime(view) > 800L || view is Checkable) {
                    ClickUtil.setLastClickTime(view, currentTimeMillis)
                    // result and position are captured at bind time.
                    onResultClickListener?.onResultClick(result, position)
                }
            }
        }
    }

    fun setResultClickListener(listener: OnResultClickListener) {
        this.onResultClickListener = listener
    }

    fun addResults(results: List<SearchResult>?, notify: Boolean) {
        if (!results.isNullOrEmpty()) {
            this.results.addAll(results)
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Setting true sends no notification, so the footer shows the "more" view only when it is next
     * bound, for example after addResults with notify set.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        if (!hasMore) {
            // When results exist, itemCount - 1 is the footer position, so only the footer row is
            // redrawn.
            notifyItemChanged(itemCount - 1)
        }
    }

    fun isHasMore(): Boolean {
        return hasMore
    }

    fun clearResults(notify: Boolean) {
        this.results.clear()
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // With no results there are no rows at all, so the footer is hidden too.
        if (results.size == 0) {
            return 0
        }
        return results.size + 1
    }

    interface OnResultClickListener {
        fun onResultClick(result: SearchResult?, position: Int)
    }
}
