package com.qihoo.frame.view.platform

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.view.BaseView

/**
 * Base Activity of the platform views. onCreate sets up the window, creates the presenter, sets
 * the page frame (getCommonLayoutId) as the content view and lets initPage fill it.
 */
abstract class BaseActivity : AppCompatActivity(), BaseView {
    private var rootView: View? = null
    private var presenter: BasePresenter<*, *>? = null

    /**
     * 页面内容布局Id
     */
    abstract fun getLayoutResId(): Int

    /**
     * 页面框架布局Id
     */
    abstract fun getCommonLayoutId(): Int

    open fun createPresenter(): BasePresenter<*, *>? = null

    open fun onInit(savedInstanceState: Bundle?) {}

    open fun initWindow() {}

    open fun initPage() {}

    /**
     * The page is built and its presenter started.
     */
    open fun onPageReady() {}

    open fun getLayoutId(): Int {
        return getCommonLayoutId()
    }

    open fun initView() {
        initPage()
    }

    fun getRootView(): View? {
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        onInit(savedInstanceState)
        presenter = createPresenter()
        presenter?.init(this)
        rootView = layoutInflater.inflate(getLayoutId(), null)
        setContentView(rootView)
        initView()
        presenter?.onStart()
        onPageReady()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onStop()
    }
}
