/*
 * Activity extensions for the discussion list and the refresh layout around it. Each read runs
 * findViewById on the activity again.
 */
package kotlinx.android.synthetic.main.discussions_list_layout

import android.app.Activity
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.discussions.R
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

// The views of layout discussions_list_layout that DiscussionsListActivity uses.

val Activity.discussionList: LoadMoreRecyclerView
    get() = findViewById(R.id.discussionList)

val Activity.discussionRefreshLayout: SmartRefreshLayout
    get() = findViewById(R.id.discussionRefreshLayout)
