/*
 * Displays coupons in a RecyclerView as single-choice cards, each with an optional foldable list
 * of usage rules. The dialog fills it with clearCoupons followed by addCoupons, and registers a
 * lambda through setOnCouponSelected. Selection and fold state are stored on the Coupon objects
 * themselves, in their selected and unfolded fields. The click listeners flip those fields and
 * call notifyDataSetChanged, and bindHolder then redraws every card from them. Both listeners
 * debounce on ClickUtil's per-view last-click time, using 800 ms as passed from bindHolder.
 */
package com.qihoo.mall.submitorder.dialog.coupon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.coupon.CouponAdapter
import com.qihoo.mall.common.ui.coupon.CouponStyleHelper
import com.qihoo.mall.common.ui.coupon.CouponUseType
import com.qihoo.mall.common.ui.coupon.CouponViewHolder
import com.qihoo.mall.common.ui.coupon.toReduceSpan
import com.qihoo.mall.common.ui.coupon.toRoleSpan
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.submitorder.R

/**
 * 优惠券列表适配器
 * 复用 common 模块的优惠券展示组件，支持单选、展开/折叠使用规则
 *
 * @param context 上下文
 */
class CouponListAdapter(private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds references to the caller's Coupon objects, so flipping a flag here changes the same
     * objects in the caller's list.
     */
    private val coupons = ArrayList<Coupon>()
    /**
     * Stays null until setOnCouponSelected is called. Until then, clicks still change the cards
     * but notify no one.
     */
    private var selectListener: OnCouponSelectedListener? = null

    override fun getItemCount(): Int = coupons.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder = createHolder(parent, viewType)

    /**
     * The cast depends on createHolder returning a CouponViewHolder for every view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindHolder(holder as CouponViewHolder, position)

    /** 优惠券选择回调接口 */
    interface OnCouponSelectedListener {
        /**
         * 选中优惠券时回调
         * @param coupon 被选中的优惠券, null 表示取消选择
         */
        fun onCouponSelected(coupon: Coupon?)
    }

    /**
     * 添加优惠券列表
     * @param datas 数据列表
     * @param notifyChanged 是否自动刷新, 默认 true
     */
    fun addCoupons(datas: List<Coupon>?, notifyChanged: Boolean = true) {
        // Null or empty input adds nothing. With notifyChanged true, the list is still refreshed.
        datas?.takeIf { it.isNotEmpty() }?.let { coupons.addAll(it) }
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * 清空优惠券列表
     * @param notifyChanged 是否自动刷新, 默认 false
     */
    fun clearCoupons(notifyChanged: Boolean = false) {
        // With the default false, the RecyclerView is not told about the change until a later
        // notify, such as the one addCoupons makes right after in the dialog.
        coupons.clear()
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * 设置优惠券选择回调 (Lambda 便捷方法)
     * @param onSelect 回调, 参数为被选中的优惠券 (null 表示取消选择)
     */
    fun setOnCouponSelected(onSelect: (coupon: Coupon?) -> Unit) {
        // Wraps the lambda in the interface. A second call replaces the earlier listener.
        selectListener = object : OnCouponSelectedListener {
            override fun onCouponSelected(coupon: Coupon?) {
                onSelect(coupon)
            }
        }
    }

    /**
     * Returns null for an out-of-range position, and bindHolder treats that as nothing to bind.
     */
    private fun getCoupon(position: Int): Coupon? = coupons.getOrNull(position)

    fun createHolder(viewGroup: ViewGroup, viewType: Int): CouponViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.common_coupon_item_layout_new,
            viewGroup,
            false
        )
        // The checkbox is shown but not clickable, so it only displays state and the card's
        // listener handles taps.
        return CouponViewHolder(view).apply {
            checker.visibility = View.VISIBLE
            checker.isClickable = false
        }
    }

    fun bindHolder(holder: CouponViewHolder, position: Int) {
        // An out-of-range position leaves the holder unchanged.
        val item = getCoupon(position) ?: return

        holder.setTag(item)

        // 应用优惠券样式
        CouponStyleHelper.applyStyle(
            CouponUseType.CouponTake,
            true,
            true,
            item.type,
            holder.leftContainer,
            holder.rightContainer,
            holder.infoList,
            holder.typeText,
            holder.reduceText,
            holder.useText,
            holder.titleText,
            holder.timeText,
            holder.limitText
        )

        // Hidden after applyStyle runs, so the use button does not appear in this selection panel.
        holder.useText.visibility = View.GONE

        // 点击整个卡片区域 = 选中该优惠券
        val card = holder.rootView
        // Each bind creates a new listener that captures this item, so a recycled view acts on the
        // coupon it currently shows.
        card.setOnClickListener(
            CouponSelectClickListener(card, 800, item, this, holder)
        )

        holder.typeText.text = item.typeText

        // REDEEM coupons show a product image loaded with Glide instead of an amount. Every other
        // type shows the reduce amount and the limit text.
        when (item.type) {
            "REDEEM" -> {
                // 兑换券: 显示商品图片
                holder.amountContainer.visibility = View.GONE
                holder.productImage.visibility = View.VISIBLE
                Glide.with(context)
                    .asBitmap()
                    .load(item.image)
                    .into(holder.productImage)
            }
            else -> {
                // 其他类型: 显示减免金额
                holder.amountContainer.visibility = View.VISIBLE
                holder.productImage.visibility = View.GONE
                holder.reduceText.text = item.getReduce(context).toReduceSpan()
                holder.limitText.text = item.limitInfo
            }
        }

        holder.titleText.text = item.getTitle(context).toRoleSpan()
        holder.timeText.text = item.timeInfo

        // 选择面板中隐藏过期与标签图标
        holder.expireImage.visibility = View.GONE
        holder.tagImage.visibility = View.GONE
        // The checked state comes from the Coupon field. After each click, the select listener
        // clears that field on every other coupon in the list.
        holder.checker.isChecked = item.selected

        // 是否有使用规则: 有则显示展开/折叠按钮, 无则隐藏
        if (item.info.isNullOrEmpty()) {
            holder.moreInfoImage.visibility = View.GONE
        } else {
            holder.moreInfoImage.visibility = View.VISIBLE
            // The arrow points up when the rules are unfolded and down when they are folded.
            val arrowRes = if (item.unfolded) R.drawable.arrow_up_black else R.drawable.arrow_down_black
            holder.moreInfoImage.setImageResource(arrowRes)
            holder.moreInfoImage.setOnClickListener(
                CouponFoldClickListener(holder.moreInfoImage, 800, item, this, holder)
            )
        }

        // 展开状态: 显示使用规则列表
        if (item.unfolded) {
            holder.infoList.visibility = View.VISIBLE
            // A new CouponAdapter for the rules is created on every bind while the card is
            // unfolded.
            holder.infoList.adapter = CouponAdapter(context, item.info)
        } else {
            holder.infoList.visibility = View.GONE
        }
    }

    /**
     * 点击优惠券卡片: 选中/取消选中 (单选: 自动取消其他选中的)
     */
    private class CouponSelectClickListener(
        private val target: View,
        private val intervalMs: Long,
        private val item: Coupon,
        private val parentAdapter: CouponListAdapter,
        private val holder: CouponViewHolder
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            val shouldHandle = now - ClickUtil.getLastClickTime(target) > intervalMs ||
                    target is Checkable
            if (shouldHandle) {
                // Example: clicking a selected card turns it off and reports null, so the dialog's
                // coupon becomes null. Clicking an unselected card reports that coupon and clears
                // all the others.
                ClickUtil.setLastClickTime(target, now)
                val card = target as View

                // 切换选中状态
                item.selected = !item.selected

                // 回调通知
                parentAdapter.selectListener?.onCouponSelected(
                    if (item.selected) item else null
                )

                // 单选逻辑: 取消其他项的选中
                parentAdapter.coupons.forEach { other ->
                    if (other !== item) {
                        // Compares by identity, so an equal but separate Coupon object in the list
                        // is still cleared.
                        other.selected = false
                    }
                }
                // A full refresh makes every card rebind its checker from the updated flags.
                parentAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 点击展开/折叠图标: 切换使用规则的展开状态
     */
    private class CouponFoldClickListener(
        private val target: View,
        private val intervalMs: Long,
        private val item: Coupon,
        private val parentAdapter: CouponListAdapter,
        private val holder: CouponViewHolder
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val now = System.currentTimeMillis()
            val shouldHandle = now - ClickUtil.getLastClickTime(target) > intervalMs ||
                    target is Checkable
            if (shouldHandle) {
                ClickUtil.setLastClickTime(target, now)
                val imageView = target as ImageView
                // Flips only this coupon's unfolded flag. The refresh rebinds the cards, so the
                // arrow and the rule list follow the new state.
                item.unfolded = !item.unfolded
                parentAdapter.notifyDataSetChanged()
            }
        }
    }
}
