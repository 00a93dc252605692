/*
 * Activity extensions for the list with its refresh layout and for the bottom bar with its cancel
 * and delete texts. These names match properties in other layout packages, so the import decides
 * which layout is meant.
 */
package kotlinx.android.synthetic.main.favorite_activity_my

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.favorite.R
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

// The views of layout favorite_activity_my that MyFavoriteActivity uses.

val Activity.refreshLayout: SmartRefreshLayout
    get() = findViewById(R.id.refreshLayout)

val Activity.recycleView: LoadMoreRecyclerView
    get() = findViewById(R.id.recycleView)

val Activity.llBottomLayout: View
    get() = findViewById(R.id.llBottomLayout)

val Activity.tvCancelAction: TextView
    get() = findViewById(R.id.tvCancelAction)

val Activity.tvDeleteAction: TextView
    get() = findViewById(R.id.tvDeleteAction)
