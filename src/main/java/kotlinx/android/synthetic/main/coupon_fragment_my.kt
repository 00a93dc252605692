/*
 * Fragment extensions that look up views in the fragment's root view on each read.
 */
package kotlinx.android.synthetic.main.coupon_fragment_my

import android.view.View
import androidx.fragment.app.Fragment
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.coupon.R
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

// The views of layout coupon_fragment_my that CouponListFragment uses.

val Fragment.refreshLayout: SmartRefreshLayout
    get() = requireView().findViewById(R.id.refreshLayout)

/**
 * requireView throws IllegalStateException when the fragment has no view, that is, before
 * onCreateView returns or after onDestroyView.
 */
val Fragment.recycleView: LoadMoreRecyclerView
    get() = requireView().findViewById(R.id.recycleView)

val Fragment.emptyLayout: View
    get() = requireView().findViewById(R.id.emptyLayout)
