/*
 * Typed properties on any Activity for views of layout products_activity; each read calls
 * findViewById with the products module's ids. The names tvByDefault through ivByStock also exist
 * in the search_activity package with that module's ids, so the import decides which id a call
 * uses.
 */
package kotlinx.android.synthetic.main.products_activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.products.R

// The views of layout products_activity that ProductListActivity uses.

val Activity.emptyLayout: View
    get() = findViewById(R.id.emptyLayout)

val Activity.refreshLayout: SmartRefreshLayout
    get() = findViewById(R.id.refreshLayout)

val Activity.recycleView: LoadMoreRecyclerView
    get() = findViewById(R.id.recycleView)

val Activity.tvByDefault: TextView
    get() = findViewById(R.id.tvByDefault)

/**
 * llByPrice and llByStock are typed only as View: listeners fit, but LinearLayout calls need a
 * cast.
 */
val Activity.llByPrice: View
    get() = findViewById(R.id.llByPrice)

val Activity.tvByPrice: TextView
    get() = findViewById(R.id.tvByPrice)

val Activity.ivByPrice: ImageView
    get() = findViewById(R.id.ivByPrice)

val Activity.llByStock: View
    get() = findViewById(R.id.llByStock)

val Activity.tvByStock: TextView
    get() = findViewById(R.id.tvByStock)

val Activity.ivByStock: ImageView
    get() = findViewById(R.id.ivByStock)
