/*
 * A selection dialog with no confirm button that lists the given promotion bundles in a vertical
 * RecyclerView backed by PromotionAdapter. The overrides supply the content layout and title.
 * initViews then finds the list in that layout and wires it up.
 */
package com.qihoo.mall.product.dialog.promotion

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.dialog.BaseSelectionDialog
import com.qihoo.mall.data.product.PromotionBundle
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration

/**
 * 优惠活动弹框
 */
class PromotionDialog(context: Context, private val bundles: List<PromotionBundle>) : BaseSelectionDialog(context) {
    override fun getContentLayoutId(): Int {
        return R.layout.product_promotion_dialog
    }

    override fun getTitleResId(): Int {
        return R.string.promotion
    }

    override fun showConfirmButton(): Boolean {
        return false
    }

    /**
     * Assigned only in initViews. Reading it before then throws, because it is lateinit.
     */
    private lateinit var promotionAdapter: PromotionAdapter

    override fun initViews() {
        promotionAdapter = PromotionAdapter(context, bundles)

        // Uses the same vertical layout, disabled nested scrolling and 15 dp divider setup as the
        // nested lists inside PromotionAdapter.
        findViewById<RecyclerView>(R.id.productPromotionList).run {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(context, 1, 0, DensityUtil2.dpToPx(15)))
            adapter = promotionAdapter
        }
    }
}
