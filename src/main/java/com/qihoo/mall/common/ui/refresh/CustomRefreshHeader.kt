package com.qihoo.mall.common.ui.refresh

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The header a SmartRefreshLayout tells of the pull: percent is the pulled distance over the
 * refresh distance (height), so above 1 the pull has passed it.
 */
open class CustomRefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    open fun onPulling(percent: Float, offset: Int, height: Int, extendHeight: Int) {}

    open fun onReleasing(percent: Float, offset: Int, height: Int, extendHeight: Int) {}
}
