/*
 * Fragment counterpart of the activity base. It builds the same shell through PageLayout, inflates
 * the subclass layout into R.id.content, and starts in the loading state. Its lifecycle hooks run
 * in a fixed order: attachView calls initViews then setUp, onDestroy calls tearDown, and
 * onDestroyView empties the view cache. When getStatisticsMode returns 0, the visibility callbacks
 * report to the IStatistics service found through ARouter, and onVisible can also reapply the
 * status bar. Unlike the activity, initPage here never refreshes the action bar, and
 * applyStatusBar always uses the translucent variant.
 */
package com.qihoo.mall.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.view.platform.PlatformFragment
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.ui.statusbar.StatusBarStyle

abstract class CommonFragment: PlatformFragment(), ScreenView, StatusBarStyle {
    private lateinit var commonLayout: PageLayout
    private lateinit var commonPermission: PermissionRequester

    private var loadStartTime: Long = 0L

    private var createCostTime: Long = 0L
    private var loadCostTime: Long = 0L

    override fun onInit(savedInstanceState: Bundle?) {

    }

    override fun initPage() {
        val createStartTime = System.currentTimeMillis()
        Logger2.instance.info("TimeCost", "Start create page " + this.javaClass.simpleName + ".")

        initCommonLayout()
        initCommonPermission()

        // There is no refreshActionBar call here, so the action bar keeps whatever visibility the
        // layout gives it unless hideActionBar is called.
        val contentView =
            getRootView()?.findViewById<ViewGroup>(R.id.content)

        val layoutId = getLayoutResId()
        val realContentView = layoutInflater.inflate(layoutId, contentView, false)
        contentView?.addView(realContentView, 0)

        createCostTime = System.currentTimeMillis() - createStartTime
        Logger2.instance.info("TimeCost", "Create page " + this.javaClass.simpleName + " over, cost time = " + createCostTime + " ms.")

        //初始化数据
        startLoadingData()
    }

    /**
     * The view is in place: the page sets up its views, then its subscriptions.
     */
    override fun attachView() {
        initViews()
        // setUp always runs after initViews, so subscriptions can rely on views that are already
        // bound.
        setUp()
    }

    /**
     * The page's views, once its view is created.
     */
    open fun initViews() {}

    /**
     * Runs after initViews, e.g. to subscribe to events; tearDown undoes it when the fragment is
     * destroyed.
     */
    open fun setUp() {}

    /**
     * Called from onDestroy to undo whatever setUp did.
     */
    open fun tearDown() {}

    override fun onDestroy() {
        super.onDestroy()
        tearDown()
    }

    open fun getStatisticsMode():Int{
        // The default of 1 skips both statistics hooks, which only run when the mode is 0.
        return 1
    }

    /**
     * Passed to IStatistics as the page name in both visibility hooks.
     */
    abstract fun getStatisticsPageName(): String?

    override fun onInvisible() {
        super.onInvisible()
        if(getStatisticsMode() == 0){
            // With mode 0, hiding the fragment calls onPageStart on the statistics service.
            ARouter.getInstance().navigation(IStatistics::class.java).onPageStart(context, this.getStatisticsPageName())
        }
    }

    override fun onVisible() {
        super.onVisible()
        if(getStatisticsMode() == 0){
            // With mode 0, showing the fragment sends onEvent with the page name.
            ARouter.getInstance().navigation(IStatistics::class.java).onEvent(context, this.getStatisticsPageName())
        }
        // requireActivity throws when the fragment is not attached, so the isAdded check guards
        // the status bar call.
        if(isAdded){
            if(isStatusBarRequired()){
                applyStatusBar(requireActivity())
            }
        }
    }

    open fun isStatusBarRequired(): Boolean{
        // The default of false leaves the status bar untouched when the fragment becomes visible.
        return false
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * The cast to T is unchecked, so asking for the wrong type fails with ClassCastException where
     * the result is used, not here.
     */
    open fun <T : View> findViewCached(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            // Returns null without caching anything if the fragment has no view yet or its view
            // has been destroyed.
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view as T?
    }

    open fun clearViewCache() {
        // Called from onDestroyView so that views from a destroyed hierarchy are not returned
        // after the view is recreated.
        viewCache?.clear()
    }

    /**
     * 发起权限请求
     * @param requestCode
     * @param permissions
     * @param permissionCallback
     */
    open fun requestPermission(requestCode: Int,
                          permissions: Array<String>,
                          permissionCallback: PermissionCallback) {
        // Passes the fragment itself as the requester's host, and results return through
        // onRequestPermissionsResult below.
        commonPermission.requestPermissions(this, requestCode, permissions, permissionCallback)
    }

    /**
     * 隐藏ActionBar
     */
    /**
     * The page's empty-state view (id emptyLayout, with ivEmpty, tvEmpty and btnAction), if its
     * layout has one.
     */
    open fun getEmptyView(): View? = view?.findViewById(R.id.emptyLayout)

    open fun hideActionBar() {
        commonLayout.hideActionBar()
    }

    /**
     * 设置活动返回按钮背景色
     * @param icon
     */
    open fun setActionBarIconRes(icon: Int) {
        commonLayout.setActionBarIconRes(icon)
    }

    /**
     * 开始加载数据Loading界面
     */
    open fun startLoadingData() {
        loadStartTime = System.currentTimeMillis()
        Logger2.instance.info("TimeCost", "Start loading page data " + this.javaClass.simpleName + ".")
        commonLayout.showLoading()
    }

    /**
     * 完成数据加载, 隐藏Loading界面
     */
    open fun finishLoadingData() {
        // Example: start at 2000 ms and finish at 2300 ms logs a cost of 300. The clock is then
        // restarted.
        loadCostTime = System.currentTimeMillis() - loadStartTime
        Logger2.instance.info("TimeCost", "Loading page data " + this.javaClass.simpleName +
                " over, loading cost " + loadCostTime + ".")

        commonLayout.hideLoading()
        loadStartTime = System.currentTimeMillis()
    }

    open fun showNetworkError() {
        commonLayout.showNetworkError()
    }

    /**
     * 初始化通用布局页面
     */
    open fun initCommonLayout(): PageLayout {
        commonLayout = PageLayout(this, getRootView())
        return commonLayout
    }

    /**
     * 初始化通用权限请求模块
     */
    open fun initCommonPermission(): PermissionRequester {
        // context!! throws if the fragment is not attached, so this must run while it is attached.
        commonPermission = PermissionRequester(context!!)
        return commonPermission
    }

    /**
     * 返回键触发逻辑
     */
    override fun onBack() {
        // Finishes the host activity, and does nothing if the fragment is detached.
        activity?.finish()
    }

    /**
     * 二级返回键触发逻辑
     */
    override fun onSecondaryBack() {

    }

    override fun onTitleClick() {

    }

    /**
     * 转发键触发逻辑，可在子类重写该方法，以接收转发点击操作。
     */
    override fun onForward() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded with only its request code, whatever the result code is.
        commonPermission.handleSettingsResult(requestCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        commonPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 获取通用布局视图Id
     * @return 布局视图Id
     */
    final override fun getCommonLayoutId(): Int {
        // Final, so every fragment uses the same shell layout and the ids that PageLayout looks
        // up.
        return R.layout.common_fragment
    }

    override fun initialize() {
        // Reached from PageLayout's debounced error-view click, which switches the page back to
        // the loading view.
        commonLayout.showLoading()
    }

    private var actionBarVisible = true

    private var statusBarEnabled = true

    open override fun isDarkIconMode(): Boolean {
        return statusBarEnabled
    }

    override fun getStatusBarColor(): Int {
        // context!! throws when the fragment is detached.
        return ContextCompat.getColor(context!!, R.color.white)
    }

    override fun hasStatusBarTint(): Boolean {
        return actionBarVisible
    }

    open fun applyStatusBar(activity: Activity) {
        // Always uses the translucent variant. The activity's applyStatusBar uses the tinted one.
        StatusBarStyle.StatusBarUtil.applyTranslucentStatusBar(this, activity)
    }

    companion object {

    }
}
