package com.qihoo.frame.view.platform

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base Activity of the platform views. onCreate sets up the window, sets the page frame
 * (getCommonLayoutId) as the content view and lets initPage fill it.
 */
abstract class BaseActivity : AppCompatActivity() {
    private var rootView: View? = null

    /**
     * 页面内容布局Id
     */
    abstract fun getLayoutResId(): Int

    /**
     * 页面框架布局Id
     */
    abstract fun getCommonLayoutId(): Int

    open fun onInit(savedInstanceState: Bundle?) {}

    open fun initWindow() {}

    open fun initPage() {}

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
        rootView = layoutInflater.inflate(getLayoutId(), null)
        setContentView(rootView)
        initView()
    }
}
