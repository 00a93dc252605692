/*
 * Activity extension properties for the refresh layout, the list and the empty view. Every read is
 * a fresh findViewById call, so keep the result in a local when it is used repeatedly.
 */
package kotlinx.android.synthetic.main.appointment_activity_my

import android.app.Activity
import android.view.View
import com.qihoo.mall.appointment.R
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView

// The views of layout appointment_activity_my that MyAppointmentActivity uses.

val Activity.refreshLayout: SmartRefreshLayout
    get() = findViewById(R.id.refreshLayout)

val Activity.recycleView: LoadMoreRecyclerView
    get() = findViewById(R.id.recycleView)

val Activity.emptyLayout: View
    get() = findViewById(R.id.emptyLayout)
