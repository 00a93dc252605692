/*
 * Shows favorited products in a RecyclerView, with one footer row after them once there is at
 * least one product. The footer shows either a loading-more view or a no-more-data view, depending
 * on hasMore. Selection is stored in a SparseBooleanArray keyed by list position. The select area
 * and the checkbox change it, and each change is reported to DeleteCountListener. Callers that
 * pass refresh = false to addProducts or clearProducts must call a notify method themselves before
 * the list redraws.
 */
package com.qihoo.mall.favorite.adapter

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.mall.data.product.SimpleProductC
import com.qihoo.mall.favorite.R
import com.qihoo.mall.uikit.widget.FlowLayout

class ProductAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    private const val ITEM_VIEW_PRODUCT = 0

    private const val ITEM_VIEW_FOOTER = 1
  }

  /**
   * Keys are positions in products, not product ids. removeProduct must therefore shift keys down,
   * clearProducts must empty the array, and addProducts can leave it alone because appending does
   * not move existing positions.
   */
  private val selectedItems: SparseBooleanArray = SparseBooleanArray()

  private val products = ArrayList<SimpleProductC>()

  /**
   * onBindViewHolder treats 0 as browse mode and every other value as edit mode. Changing the mode
   * does not notify, so the caller must trigger a rebind.
   */
  private var manageMode: Int = 0

  private var hasMore: Boolean = false

  private var onItemClickListener: OnItemClickListener? = null
  private var onItemLongClickListener: OnItemLongClickListener? = null

  private var deleteCountListener: DeleteCountListener? = null

  /**
   * Throws IndexOutOfBoundsException for a position outside products. Example: selected keys {1,
   * 3, 5} with position 3 become {1, 4}, because key 3 is dropped and key 5 shifts down to 4.
   */
  fun removeProduct(position: Int) {
    this.products.removeAt(position)
    // The shifted keys go into a second array first, because writing key - 1 back into
    // selectedItems while looping over it would disturb its own index order.
    val shifted = SparseBooleanArray()
    for (i in 0 until selectedItems.size()) {
      val key = selectedItems.keyAt(i)
      if (key < position) {
        shifted.put(key, selectedItems.valueAt(i))
      } else if (key > position) {
        shifted.put(key - 1, selectedItems.valueAt(i))
      }
    }
    selectedItems.clear()
    for (i in 0 until shifted.size()) {
      selectedItems.put(shifted.keyAt(i), shifted.valueAt(i))
    }
    // Every row after the removed one now has a new position, and their click lambdas captured the
    // old one, so all rows are rebound.
    notifyDataSetChanged()
  }

  fun setDeleteCountListener(deleteCountListener: DeleteCountListener) {
    this.deleteCountListener = deleteCountListener
  }

  fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
    this.onItemClickListener = onItemClickListener
  }

  fun setOnItemLongClickListener(onItemLongClickListener: OnItemLongClickListener) {
    this.onItemLongClickListener = onItemLongClickListener
  }

  //添加商品
  fun addProducts(products: List<SimpleProductC>?, refresh: Boolean) {
    // A null or empty list adds nothing, but a refresh still happens when refresh is true.
    if (products != null && !products.isEmpty()) {
      this.products.addAll(products)
    }
    if (refresh) {
      notifyDataSetChanged()
    }
  }

  // 清空商品
  fun clearProducts(refresh: Boolean) {
    products.clear()
    // Selections are position-keyed, so keeping them after clearing would mark the wrong rows once
    // new products are added.
    selectedItems.clear()
    if (refresh) {
      notifyDataSetChanged()
    }
  }

  fun isHasMore() = hasMore

  /**
   * Returns the adapter's own array, so changes the caller makes to it affect what
   * onBindViewHolder shows.
   */
  fun getSelectedItems() = selectedItems

  //获取商品ID
  fun getProductId(position: Int): String {
    // Throws if position is the footer index, which equals products.size.
    return products[position].itemId
  }

  //设置是否还有更多的数据被加载
  fun setHasMore(hasMore: Boolean) {
    this.hasMore = hasMore
    // 刷新脚部布局的可见性
    if (!hasMore) {
      // The footer is the last row. It is rebound here only when hasMore becomes false. A change
      // to true is shown the next time the footer is rebound, for example after addProducts with
      // refresh = true.
      notifyItemChanged(itemCount - 1)
    }
  }

  //管理模式：0、浏览模式，1、编辑模式
  fun setManageMode(mode: Int) {
    this.manageMode = mode
  }

  private fun getProduct(position: Int) = products[position]

  //获取item个数
  override fun getItemCount() = if (products.size == 0) 0 else products.size + 1

  //获取item类型
  override fun getItemViewType(position: Int) =
      if (position == products.size) ITEM_VIEW_FOOTER else ITEM_VIEW_PRODUCT

  //holder与数据绑定
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val itemViewType = getItemViewType(position)
    when (itemViewType) {

      // 商品目录
      ITEM_VIEW_PRODUCT -> {
        val productHolder = holder as ProductViewHolder
        val product = getProduct(position)
        if (product != null) {
          //商品图片
          Glide.with(context).load(product.img)
              .into(productHolder.productImage)
          //商品名称
          productHolder.titleText.text = product.title
          //商品价格
          productHolder.priceText.text = context.getString(R.string.price,
              PriceFormatter.formatString(product.price))
          //商品状态
          when {
            //已下架
            product.status == 0 -> {
              productHolder.statusText.visibility = View.VISIBLE
              productHolder.statusText.text = context.resources.getString(
                  R.string.favorite_product_statue_xiajia)
            }
            //已售罄
            product.soldOut == 1 -> {
              productHolder.statusText.visibility = View.VISIBLE
              productHolder.statusText.text = context.resources.getString(
                  R.string.favorite_product_statue_sold_out)
            }
            else -> productHolder.statusText.visibility = View.GONE
          }
          //点击事件
          productHolder.itemLayout.setOnClickListener {
            // Debounces clicks. A second tap 500 ms after the last accepted one is ignored, while
            // one after 900 ms passes. The timestamp is read and stored through ClickUtil for this
            // view, and views that are Checkable skip the time check.
            val now = System.currentTimeMillis()
            if (now - ClickUtil.getLastClickTime(
                    productHolder.itemLayout) > 800L
                || productHolder.itemLayout is Checkable) {
              ClickUtil.setLastClickTime(productHolder.itemLayout, now)
              if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(product, position)
              }
            }

          }
          //长按事件
          productHolder.itemLayout.setOnLongClickListener {
            // Returns false when no listener is set, so the long press is not consumed.
            onItemLongClickListener?.onItemLongClick(product, position) ?: false
          }
          //点击选择区域
          productHolder.selectArea.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - ClickUtil.getLastClickTime(
                    productHolder.selectArea) > 800L
                || productHolder.selectArea is Checkable) {
              ClickUtil.setLastClickTime(productHolder.selectArea, now)
              // A position with no entry counts as unselected. Example: an absent key becomes
              // true, and a second accepted tap makes it false.
              selectedItems.put(position, !selectedItems.get(position, false))
              deleteCountListener?.onDeleteCountChanged(selectedItems)
              // The checkbox is redrawn from selectedItems on rebind, so the full refresh keeps it
              // in step with the toggle.
              notifyDataSetChanged()
            }
          }
          // The listener is replaced before isChecked is set below. The programmatic change from a
          // recycled holder then writes this row's own value back, not into the position the
          // holder showed before.
          productHolder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            selectedItems.put(position, isChecked)
            deleteCountListener?.onDeleteCountChanged(selectedItems)
          }
          productHolder.checkBox.isChecked = selectedItems[position, false]

          // 管理模式:0、浏览模式，1、编辑模式
          if (manageMode == 0) {
            productHolder.selectArea.visibility = View.GONE
            productHolder.checkBox.visibility = View.GONE
            productHolder.arrowImage.visibility = View.VISIBLE
          } else {
            productHolder.selectArea.visibility = View.VISIBLE
            productHolder.checkBox.visibility = View.VISIBLE
            productHolder.arrowImage.visibility = View.GONE
          }
          //商品标签
          val tags = product.tag
          // Holders are recycled, so old tag views must be removed or they would pile up across
          // bindings.
          productHolder.tagLayout.removeAllViews()
          if (null != tags && tags.size > 0) {
            val tagSize = tags.size
            for (i in 0 until tagSize) {
              val tag = tags[i]
              // The tag view is inflated without a parent, so explicit layout params are built
              // below. The margins are raw pixels, not dp.
              val textView = (context.getSystemService(
                  Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                  R.layout.favorite_list_product_tag, null) as TextView
              val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT)
              lp.topMargin = 10
              lp.rightMargin = 20
              textView.text = tag
              productHolder.tagLayout.addView(textView, lp)
            }
          }
        }
      }

      //脚部布局
      ITEM_VIEW_FOOTER -> {
        val footViewHolder = holder as FooterViewHolder
        if (hasMore) {
          footViewHolder.moreFootView.visibility = View.VISIBLE
          footViewHolder.nothingFootView.visibility = View.GONE

        } else {
          footViewHolder.moreFootView.visibility = View.GONE
          footViewHolder.nothingFootView.visibility = View.VISIBLE

        }
      }

      else -> {
      }

    }
  }

  //创建holder
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Stays null for any viewType other than the two constants, and the non-null assertion below
    // would then throw. getItemViewType returns only those two values.
    var mViewHolder: RecyclerView.ViewHolder? = null
    when (viewType) {

      // 商品目录
      ITEM_VIEW_PRODUCT -> {
        val view = LayoutInflater.from(context).inflate(R.layout.favorite_item_my, parent, false)
        mViewHolder = ProductViewHolder(view)

      }
      ITEM_VIEW_FOOTER -> {
        val view = LayoutInflater.from(context).inflate(R.layout.common_list_footer_view, parent,
            false)
        mViewHolder = FooterViewHolder(view)
      }
      else -> {
      }

    }
    return mViewHolder!!
  }

  // 商品目录item
  class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    // 商品选择框
    val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
    // 商品图片
    val productImage: ImageView = itemView.findViewById(R.id.ivProduct)
    //商品名称
    val titleText: TextView = itemView.findViewById(R.id.tvTitle)
    //商品价格
    val priceText: TextView = itemView.findViewById(R.id.tvPrice)
    //商品状态
    val statusText: TextView = itemView.findViewById(R.id.tvStatus)
    // 商品标签
    val tagLayout: FlowLayout = itemView.findViewById(R.id.flTag)

    /**
     * Row-wide click target. Taps on it go to onItemClickListener in both modes.
     */
    val itemLayout: View = itemView.findViewById(R.id.llItemView)
    /**
     * Visible only in edit mode. A tap toggles selection for the row.
     */
    val selectArea: View = itemView.findViewById(R.id.viewSelectArea)

    // 浏览箭头图片
    val arrowImage: ImageView = itemView.findViewById(R.id.ivArrow)
  }

  // 脚部布局
  class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    //载入更多
    val moreFootView: LinearLayout = itemView.findViewById(R.id.more_foot_view)
    //无更多数据
    val nothingFootView: ConstraintLayout = itemView.findViewById(R.id.nothing_foot_view)
  }

  /**
   * Receives the bound product and the position captured at bind time.
   */
  fun interface OnItemClickListener {

    fun onItemClick(product: SimpleProductC, position: Int)
  }

  /**
   * The returned Boolean is handed back to the view as whether the long press was consumed.
   */
  fun interface OnItemLongClickListener {
    /* product item 长按 */
    fun onItemLongClick(product: SimpleProductC, position: Int): Boolean
  }

  /**
   * Gets the live selection array after every change. Deselected entries stay in it with the value
   * false, so a count must include only true values.
   */
  fun interface DeleteCountListener {
    fun onDeleteCountChanged(selectedItems: SparseBooleanArray)
  }

}
