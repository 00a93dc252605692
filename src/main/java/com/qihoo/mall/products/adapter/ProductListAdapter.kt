/*
 * Shows search results in a RecyclerView as product rows followed by one footer row that reports
 * whether more results can be loaded. Callers fill the backing list with appendItems or
 * clearItems, choosing whether to notify, and toggle hasMore after each load so the footer can be
 * redrawn. getItemCount and getItemViewType together map every position below the list size to a
 * product row and the position equal to the list size to the footer. Product rows report clicks to
 * an optional OnItemClickListener through a per-view debounce.
 */
package com.qihoo.mall.products.adapter

import android.content.Context
import android.text.TextUtils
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
import com.qihoo.mall.products.R

class ProductListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val ITEM_TYPE = 0
        private const val FOOTER_TYPE = 1
    }

    private val items = ArrayList<SearchResult>()
    /**
     * Only a change to false triggers a redraw, and it targets the last adapter position, which is
     * the footer whenever the list is non-empty.
     */
    var hasMore = false
        set(hasMore) {
            field = hasMore
            if (!hasMore) {
                notifyItemChanged(itemCount - 1)
            }
        }
    private var onItemClickListener: OnItemClickListener? = null

    fun getItem(position: Int): SearchResult {
        return items[position]
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Null or empty input leaves the list unchanged, and when clean is false no change
     * notification is sent at all.
     */
    fun appendItems(items: List<SearchResult>?, clean: Boolean) {
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items)
        }
        if (clean) {
            notifyDataSetChanged()
        }
    }

    /**
     * Like appendItems, the view is notified only when clean is true.
     */
    fun clearItems(clean: Boolean) {
        items.clear()
        if (clean) {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // One extra position is reserved for the footer, but only when there are results; for
        // example, 10 items give 11 positions with the footer at 10, and 0 items give 0 positions,
        // so no footer appears.
        return if (items.size == 0) 0 else items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0 to size minus 1 are products, and the single position equal to size is the
        // footer.
        return if (position == items.size) FOOTER_TYPE else ITEM_TYPE
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == ITEM_TYPE) {
            val holder = viewHolder as ProductViewHolder
            val item = getItem(position)
            if (item != null) {
                // The old drawable is cleared first so a recycled row does not show the previous
                // product's picture while Glide loads the new one.
                holder.pictureView.setImageDrawable(null)
                Glide.with(context)
                    .asDrawable()
                    .load(item.image)
                    .into(holder.pictureView)
                if (!TextUtils.isEmpty(item.tag(context))) {
                    holder.tagView.visibility = View.VISIBLE
                    holder.tagView.text = item.tag(context)
                } else {
                    holder.tagView.visibility = View.GONE
                }
                holder.titleView.text = StringUtils.fromHtml(item.title)
                holder.priceView.text =
                    context.getString(R.string.price, PriceFormatter.formatString(item.price))
                // noProductView is shown when stock is zero or negative and hidden otherwise.
                holder.noProductView.visibility = if (item.stock <= 0) View.VISIBLE else View.GONE
                val itemLayout = holder.itemLayout
                // Ignore repeated clicks within 800 ms (checkable views always pass)
                itemLayout.setOnClickListener {
                    val currentTimeMillis = System.currentTimeMillis()
                    // The last click time is read and stored per view through ClickUtil, so each
                    // row is debounced on its own; position is the one captured when this row was
                    // bound.
                    if (currentTimeMillis - ClickUtil.getLastClickTime(itemLayout) > 800L || itemLayout is Checkable) {
                        ClickUtil.setLastClickTime(itemLayout, currentTimeMillis)
                        onItemClickListener?.onItemClick(item, position)
                    }
                }
            }
        } else if (type == FOOTER_TYPE) {
            val holder = viewHolder as FooterViewHolder
            // The footer shows the loading view while hasMore is true and the end-of-list view
            // otherwise, and the two are never visible together.
            if (hasMore) {
                holder.moreFootView.visibility = View.VISIBLE
                holder.nothingFootView.visibility = View.GONE
            } else {
                holder.moreFootView.visibility = View.GONE
                holder.nothingFootView.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.products_item, viewGroup, false)
            return ProductViewHolder(view)
        } else if (viewType == FOOTER_TYPE) {
            val view =
                LayoutInflater.from(context)
                    .inflate(R.layout.common_list_footer_view, viewGroup, false)
            return FooterViewHolder(view)
        }
        // Any view type other than the two constants ends in an exception.
        throw NullPointerException()
    }

    interface OnItemClickListener {
        fun onItemClick(searchResult: SearchResult?, position: Int)
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById<View>(R.id.llItem) as View
        val pictureView: ImageView = view.findViewById<View>(R.id.ivPic) as ImageView
        val tagView: TextView = view.findViewById<View>(R.id.tvTag) as TextView
        val titleView: TextView = view.findViewById<View>(R.id.tvTitle) as TextView
        val priceView: TextView = view.findViewById<View>(R.id.tvPriceSale) as TextView
        val noProductView: TextView = view.findViewById<View>(R.id.tvNoProduct) as TextView
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both footer views must exist in the footer layout, or the non-null assertions throw when
         * the holder is created.
         */
        val moreFootView: LinearLayout = view.findViewById<LinearLayout>(R.id.more_foot_view)!!
        val nothingFootView: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.nothing_foot_view)!!
    }
}
