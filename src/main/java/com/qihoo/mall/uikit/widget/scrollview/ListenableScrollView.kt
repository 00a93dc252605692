package com.qihoo.mall.uikit.widget.scrollview

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * The scroll view that the product page's sections scroll in; its callers only scroll it.
 */
class ListenableScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ScrollView(context, attrs)
