package com.qihoo.mall.common.ui.notice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.qihoo.mall.data.notice.Notice

/**
 * The bar over a page that shows the server's notice; without one it is hidden.
 */
class NoticeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun setNotice(notice: Notice?) {
        visibility = if (notice == null) View.GONE else View.VISIBLE
    }
}
