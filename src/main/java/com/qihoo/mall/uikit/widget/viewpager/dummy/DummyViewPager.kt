/*
 * ViewPager that never intercepts touches, so its children always receive them, and fades pages
 * with FadeTransformer. It keeps baseScrollX equal to scrollX whenever no page scroll is in
 * progress. The state listener and onScrollChanged share currentScrollState to decide when that
 * holds.
 */
package com.qihoo.mall.uikit.widget.viewpager.dummy

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.qihoo.mall.uikit.widget.viewpager.transform.FadeTransformer

import java.io.Serializable

/**
 * 不拦截触摸事件、切换时淡入淡出的[ViewPager]
 */
class DummyViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs), Serializable {

    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so offsets are tracked before any scroll
     * happens.
     */
    private var currentScrollState = 0   //当前[ViewPager]的滑动状态
    var baseScrollX = 0                  //当前[ViewPager]的滑动位移基准值

    init {
        setPageTransformer(false, FadeTransformer())

        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When a scroll settles, the resting offset becomes the new base.
                    baseScrollX = scrollX
                }
                currentScrollState = state
            }
        })
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Offset changes while idle also move the base; during dragging or settling it stays at
        // the last resting value.
        if (currentScrollState == ViewPager.SCROLL_STATE_IDLE) {
            baseScrollX = scrollX
        }
    }
}
