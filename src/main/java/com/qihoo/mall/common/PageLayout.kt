/*
 * Binds a page's shell views under a root view: the action bar, which is driven through an
 * ActionBarController, and the network loading and error views. The page must also implement
 * ActionBarController.ActionBarListener, because the constructor casts it to that type. If the
 * root is null or an id is missing, the matching views stay null and the related methods do
 * nothing. The three loading methods switch which state view is shown, and a debounced click on
 * the error view calls the page's initialize.
 */
package com.qihoo.mall.common

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.ui.actionbar.ActionBarController

class PageLayout constructor(private val page: ScreenView, rootView: View?) {
    private var actionBar: View? = null
    private var actionBarController: ActionBarController? = null

    private var networkErrorView: View? = null
    private var networkLoadingView: View? = null

    /**
     * Allows a click through only when more than intervalMillis has passed since the last accepted
     * click on target, and then calls the page's initialize.
     */
    private class DebouncedClickListener : View.OnClickListener {
        private var target: View
        private var intervalMillis: Long = 0L
        private var pageLayout: PageLayout

        constructor(target: View, intervalMillis: Long, pageLayout: PageLayout) {
            this.target = target
            this.intervalMillis = intervalMillis
            this.pageLayout = pageLayout
        }
        override fun onClick(view: View?) {
            val lastClickTime = ClickUtil.getLastClickTime(target)
            val currentTime = System.currentTimeMillis()
            // Example with an 800 ms interval: last click at 1000 and now 1500 gives 500, which is
            // ignored. Now 1900 gives 900, which passes. Checkable targets are always let through.
            if (currentTime - lastClickTime > intervalMillis || target is Checkable) {
                // Only accepted clicks are recorded, so the window is measured from the last
                // accepted click.
                ClickUtil.setLastClickTime(target, currentTime)
                pageLayout.getPageView().initialize()
            }
        }
    }

    init {
        // Throws ClassCastException if the page does not also implement ActionBarListener.
        bindActionBar(rootView, page as ActionBarController.ActionBarListener)
        bindNetworkViews(rootView)
    }

    private fun bindNetworkViews(rootView: View?) {
        if (rootView != null) {
            //网络错误视图绑定
            networkErrorView = rootView.findViewById<View>(R.id.networkError)
            //网络加载视图绑定
            networkLoadingView = rootView.findViewById<View>(R.id.networkLoading)

            // Only the error view gets a listener. A click calls page.initialize at most once per
            // 800 ms.
            networkErrorView?.setOnClickListener(
                DebouncedClickListener(
                    networkErrorView!!,
                    800L,
                    this
                )
            )
        }
    }

    /**
     * 绑定ActionBar
     * @param rootView
     * @param actionBarListener
     */
    private fun bindActionBar(rootView: View?, actionBarListener: ActionBarController.ActionBarListener) {
        if (rootView != null) {
            // If layoutActionBar is absent, the controller stays null and every action bar setter
            // below does nothing.
            actionBar = rootView.findViewById<View>(R.id.layoutActionBar)
            if (actionBar != null) {
                //actionBar绑定
                actionBarController = ActionBarController(actionBar!!)
                // Views are bound before the listener is set.
                actionBarController?.bindViews()

                actionBarController?.setListener(actionBarListener)
            }
        }
    }

    /**
     * 隐藏ActionBar
     */
    public fun hideActionBar() {
        actionBar?.visibility = View.GONE
    }

    /**
     * 显示ActionBar
     */
    public fun showActionBar() {
        actionBar?.visibility = View.VISIBLE
    }

    /**
     * 设置活动主标题
     * @param title
     */
    public fun setActionBarTitle(title: String?) {
        actionBarController?.setTitle(title)
    }

    /**
     * 设置活动标题
     * @param textResId
     */
    public fun setTitleRes(textResId: Int) {
        actionBarController?.setTitleRes(textResId)
    }

    /**
     * 设置活动副标题
     * @param subTitle
     */
    public fun setActionBarSubtitle(subTitle: String?) {
        // The subtitle is passed to the controller's setForwardText. The setters below likewise
        // pass their values to the controller's forward and secondary-back methods named in each
        // body.
        actionBarController?.setForwardText(subTitle)
    }

    /**
     * 设置活动背景
     * @param background
     */
    public fun setActionBarBackground(background: Drawable?) {
        actionBarController?.setForwardFloatImage(background)
    }

    /**
     * 设置活动返回按钮背景色
     * @param icon
     */
    public fun setActionBarIconRes(icon: Int) {
        actionBarController?.setBackIcon(icon)
    }

    /**
     * 设置活动转发按钮背景色
     * @param icon
     */
    public fun setActionBarBackgroundRes(icon: Int) {
        actionBarController?.setSecondaryBackIcon(icon)
    }

    /**
     * 设置活动文字色
     * @param color
     */
    public fun setActionBarTextColor(color: Int) {
        actionBarController?.setForwardIcon(color)
    }

    /**
     * 设置活动背景色
     * @param color
     */
    public fun setActionBarBackgroundColor(color: Int) {
        actionBarController?.setForwardTextRes(color)
    }

    /**
     * 显示网络加载数据Loading界面
     */
    public fun showLoading() {
        // Each state method sets both views, so at most one of loading and error is visible after
        // any call.
        networkLoadingView?.visibility = View.VISIBLE
        networkErrorView?.visibility = View.GONE
    }

    /**
     * 隐藏网络加载Loading界面
     */
    public fun hideLoading() {
        // Hides both views, which leaves the page content showing.
        networkLoadingView?.visibility = View.GONE
        networkErrorView?.visibility = View.GONE
    }

    /**
     * 显示网络异常界面
     */
    public fun showNetworkError() {
        networkLoadingView?.visibility = View.GONE
        networkErrorView?.visibility = View.VISIBLE
    }

    public fun getPageView(): ScreenView {
        // Used by DebouncedClickListener to reach initialize on the page.
        return page
    }
}
