/*
 * ViewPager that consumes no touch events and never intercepts them, so the user cannot swipe
 * between pages; pages change only from code.
 */
package com.qihoo.mall.uikit.widget.viewpager.nopaging

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoPagingViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    override fun onTouchEvent(event: MotionEvent) = false

    override fun onInterceptTouchEvent(event: MotionEvent) = false
}
