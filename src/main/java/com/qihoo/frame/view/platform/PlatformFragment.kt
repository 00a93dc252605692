package com.qihoo.frame.view.platform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.view.BaseView
import com.qihoo.frame.view.platform.base.PlatformBaseView

/**
 * MVP View 对于Fragment 的实现层
 */
abstract class PlatformFragment : PlatformBaseView(), BaseView {

    abstract fun getPresenter(): BasePresenter<*, *>?

    fun getRootView(): View? {
        return rootView
    }

    /**
     * Runs once the page is built: the presenter is initialised with the context, then the view
     * is attached.
     */
    override fun attachPresenter() {
        getPresenter()?.init(context)

        attachView()
    }

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and reused, so initView runs only on first creation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            initView()
        }

        return rootView!!
    }

    private var presenterAttached = false

    /**
     * Once the first view is in place, the presenter is attached; it is started with each view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!presenterAttached) {
            presenterAttached = true
            attachPresenter()
        }
        getPresenter()?.onStart()
    }

    /**
     * Runs each time the view is destroyed; onViewCreated starts the presenter again when the
     * cached rootView is returned again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getPresenter()?.onStop()
        releaseView()
    }

    override fun onPause() {
        super.onPause()
        pauseView()
    }

    override fun onResume() {
        super.onResume()
        resumeView()
    }
}
