package com.qihoo.mall.common.ui.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshLayout
import com.qihoo.mall.uikit.widget.smartrefresh.constant.RefreshState
import com.qihoo.mall.uikit.widget.smartrefresh.listener.OnRefreshListener
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener

/**
 * Pull-to-refresh around one content view. When the content is at its top, pulling down moves it
 * with the finger (at half speed); letting go past 64dp starts a refresh and tells the
 * OnRefreshListener, and the content stays lowered until finishRefresh().
 */
class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), RefreshLayout, RefreshContent {

    private var refreshState: RefreshState = RefreshState.None

    val state: RefreshState
        get() = refreshState

    private var onRefreshListener: OnRefreshListener? = null
    private var refreshEnabled = true
    private var loadEnabled = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val threshold = 64 * resources.displayMetrics.density
    private var downY = 0f
    private var offset = 0f

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        onRefreshListener = listener
    }

    private var onStartListener: StartListener? = null

    /** Told, like the OnRefreshListener, when a pull starts a refresh. */
    fun setOnStartListener(listener: StartListener?) {
        onStartListener = listener
    }

    fun setStartListener(listener: StartListener?) {
        setOnStartListener(listener)
    }

    private var header: CustomRefreshHeader? = null

    fun setRefreshHeader(header: CustomRefreshHeader) {
        this.header = header
    }

    fun setEnableRefresh(enable: Boolean) {
        setRefreshEnabled(enable)
    }

    private val content: View?
        get() = if (childCount > 0) getChildAt(0) else null

    private fun moveContent(distance: Float) {
        offset = distance
        content?.translationY = distance
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!refreshEnabled || state == RefreshState.Refreshing) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                val canScrollUp = content?.canScrollVertically(-1) ?: false
                if (ev.y - downY > touchSlop && !canScrollUp) {
                    refreshState = RefreshState.PullDownToRefresh
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (state != RefreshState.PullDownToRefresh && state != RefreshState.ReleaseToRefresh) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                moveContent(maxOf(0f, (event.y - downY) / 2))
                refreshState = if (offset >= threshold) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh
                header?.onPulling(offset / threshold, offset.toInt(), threshold.toInt(), threshold.toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                header?.onReleasing(offset / threshold, offset.toInt(), threshold.toInt(), threshold.toInt())
                if (state == RefreshState.ReleaseToRefresh && event.actionMasked == MotionEvent.ACTION_UP) {
                    refreshState = RefreshState.Refreshing
                    moveContent(threshold)
                    onRefreshListener?.onRefresh(this)
                    onStartListener?.onLayoutStart(this)
                } else {
                    resetState()
                }
            }
        }
        return true
    }

    override fun finishRefresh(): RefreshLayout {
        if (state == RefreshState.Refreshing) {
            refreshState = RefreshState.RefreshFinish
        }
        return resetState()
    }

    override fun finishLoadMore(): RefreshLayout = this

    override fun resetState(): RefreshLayout {
        moveContent(0f)
        refreshState = RefreshState.None
        return this
    }

    override fun setState(state: RefreshState): RefreshLayout {
        refreshState = state
        return this
    }

    override fun setRefreshEnabled(enable: Boolean): RefreshLayout {
        refreshEnabled = enable
        return this
    }

    override fun setLoadEnabled(enable: Boolean): RefreshLayout {
        loadEnabled = enable
        return this
    }

    override fun setHeaderInsetStart(padding: Int): RefreshLayout = this

    override fun setFooterInsetStart(padding: Int): RefreshLayout = this

    override fun getRefreshContent(): RefreshContent = this

    override fun getLayout(): ViewGroup = this

    override fun setTargetWidth(width: Int): RefreshContent = this

    override fun setTargetHeight(height: Int): RefreshContent = this

    override fun setEnableLoadMore(isElab: Boolean): RefreshContent {
        loadEnabled = isElab
        return this
    }
}
