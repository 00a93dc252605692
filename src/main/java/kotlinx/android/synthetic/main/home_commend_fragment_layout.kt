/*
 * Fragment extensions for the recommendation list's views. Three use view?. and return null when
 * the fragment has no view. commendFloatingImage uses requireView and throws IllegalStateException
 * in that case, so callers must handle the two kinds differently.
 */
package kotlinx.android.synthetic.main.home_commend_fragment_layout

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.home.R
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

// The views of layout home_commend_fragment_layout that ChannelFragment uses.

val Fragment.commendRefreshLayout: SmartRefreshLayout?
    get() = view?.findViewById(R.id.commendRefreshLayout)

val Fragment.commendRecyclerView: LoadMoreRecyclerView?
    get() = view?.findViewById(R.id.commendRecyclerView)

val Fragment.commendFloatingImage: FloatingActionButton
    get() = requireView().findViewById(R.id.commendFloatingImage)

val Fragment.commendBackToTop: ImageView?
    get() = view?.findViewById(R.id.commendBackToTop)
