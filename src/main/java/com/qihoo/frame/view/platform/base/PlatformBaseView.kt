package com.qihoo.frame.view.platform.base

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Base Fragment of the platform views. The page frame (getCommonLayoutId) is the fragment's view
 * and initPage fills it once it is inflated. onVisible and onInvisible follow the fragment being
 * resumed and shown.
 */
abstract class PlatformBaseView : Fragment() {

    abstract fun attachPresenter()

    /**
     * 页面内容布局Id
     */
    abstract fun getLayoutResId(): Int

    /**
     * 页面框架布局Id
     */
    abstract fun getCommonLayoutId(): Int

    open fun onInit(savedInstanceState: Bundle?) {}

    open fun initPage() {}

    open fun onVisible() {}

    open fun onInvisible() {}

    open fun getLayoutId(): Int {
        return getCommonLayoutId()
    }

    open fun initView() {
        initPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onInit(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            onVisible()
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) {
            onInvisible()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) {
            if (hidden) onInvisible() else onVisible()
        }
    }
}
