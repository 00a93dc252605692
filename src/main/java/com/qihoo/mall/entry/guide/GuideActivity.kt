/*
 * Shows a guide made of three pictures in a ViewPager, with one indicator dot per page.
 * onPageReady sets everything up in order: it injects jumpUrl, installs the pager adapter and
 * listener, builds the dots, and then forwards to jumpUrl if one was given. After that,
 * onPageSelected keeps the selected dot in step with the visible page.
 */
package com.qihoo.mall.entry.guide

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.entry.R
import kotlinx.android.synthetic.main.entry_guide_activity_layout.*

/**
 * 引导界面
 */
class GuideActivity : CommonActivity(), ViewPager.OnPageChangeListener {
    // 由GuideActivity$$ARouter$$Autowired从"jump"参数注入
    @JvmField
    var jumpUrl: String? = null

    companion object {
        /**
         * Each drawable here is one guide page, and the dot count follows the size of this array.
         */
        private val guidePages = intArrayOf(R.drawable.entry_guide_page_0,
                R.drawable.entry_guide_page_1,
                R.drawable.entry_guide_page_2)
    }

    fun onPrepare() {
    }

    override fun createPresenter(): BasePresenter<*, *>? = null


    override fun getLayoutResId(): Int = R.layout.entry_guide_activity_layout

    override fun initialize() {

    }

    /** 刷新导航栏的指示器（小点） */
    private fun refreshActionBar() {
        val lpOther = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // This one params object, with a 20dp left margin, is shared by every dot except the
        // first.
        lpOther.leftMargin = DensityUtil2.dpToPx(20)

        // Dots are appended without clearing guidePagerDots, so a second call would double them.
        for (i in guidePages.indices) {
            val dotIndicator = ImageView(this)

            // The first dot starts selected and keeps default params, so the spacing only appears
            // between dots.
            if (i == 0) {
                dotIndicator.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.entry_guide_pager_dot_selected))
            } else {
                dotIndicator.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.entry_guide_pager_dot_normal))
                dotIndicator.layoutParams = lpOther
            }

            guidePagerDots.addView(dotIndicator)
        }
    }

    override fun onPageReady() {
        super.onPageReady()

        // Injection has to come before the jumpUrl check below, or jumpUrl would still be null.
        ARouter.getInstance().inject(this)

        hideActionBar()

        guidePager.adapter = GuidePagerAdapter(this, guidePages, guidePager)
        guidePager.addOnPageChangeListener(this)

        refreshActionBar()

        finishLoadingData()

        // Navigation happens only when jumpUrl is non-null and has non-whitespace text.
        if (jumpUrl?.isNotBlank() == true) {
            ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, jumpUrl)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // For position 1 with three dots, dot 1 gets the selected drawable and dots 0 and 2 get
        // the normal one.
        for (i in 0 until guidePagerDots.childCount) {
            val childView = guidePagerDots.getChildAt(i) as ImageView
            childView.setImageDrawable(ContextCompat.getDrawable(this,
                    if (i == position) R.drawable.entry_guide_pager_dot_selected else R.drawable.entry_guide_pager_dot_normal))
        }
    }
}
