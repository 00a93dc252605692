/*
 * Base activity that builds each page inside a shared shell layout. initWindow drops the title bar
 * and, on KitKat and above, applies the status bar style. initPage then creates the PageLayout and
 * PermissionRequester, shows or hides the action bar, inflates the subclass layout into
 * R.id.content, and starts the loading state. commonLayout and commonPermission are lateinit and
 * are set only inside initPage, so every method that delegates to them must run after initPage.
 * Permission and activity results are passed back to the PermissionRequester, and the start and
 * finish loading calls log their elapsed time.
 */
package com.qihoo.mall.common

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.view.platform.BaseActivity
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.ui.statusbar.StatusBarStyle

abstract class CommonActivity: BaseActivity(), ScreenView, StatusBarStyle {
    /**
     * Assigned in initCommonLayout. Touching it before initPage throws Kotlin's
     * UninitializedPropertyAccessException.
     */
    private lateinit var commonLayout: PageLayout
    private lateinit var commonPermission: PermissionRequester

    /**
     * Set by startLoadingData and reset by finishLoadingData, so each finish measures from the
     * most recent of those two calls.
     */
    private var loadStartTime: Long = 0L
    private var createCostTime: Long = 0L
    private var loadCostTime: Long = 0L

    override fun onInit(savedInstanceState: Bundle?) {

    }

    /**
     * 初始化窗口：去掉标题栏，并在 KitKat 及以上应用状态栏样式
     */
    override fun initWindow() {
        // requestWindowFeature only takes effect before any content is added to the window, so
        // initWindow must run before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyStatusBar(this)
        }
    }

    override fun initPage() {
        val createStartTime = System.currentTimeMillis()
        Logger2.instance.debug("TimeCost", "Start create page " + this.javaClass.simpleName + ".")

        // Both helpers must run first, because refreshActionBar and startLoadingData below go
        // through commonLayout.
        initCommonLayout()
        initCommonPermission()

        // getRootView may return null. In that case no content container is found and the inflated
        // layout is never attached.
        val rootPlatformView = getRootView()

        // Reads actionBarVisible through hasStatusBarTint, so setActionBarVisible only affects the
        // bar if it is called before initPage. After that, use showActionBar or hideActionBar.
        refreshActionBar()

        val contentView = rootPlatformView?.findViewById<ViewGroup>(R.id.content)

        val layoutId = getLayoutResId()
        // The parent is passed only so layout params resolve (attachToRoot is false). The view is
        // then added at index 0, so any children already in the container come after it and draw
        // on top.
        val realContentView = layoutInflater.inflate(layoutId, contentView, false)
        contentView?.addView(realContentView, 0)

        // Covers only the shell setup and inflation in this method, not the data loading that
        // starts next.
        createCostTime = System.currentTimeMillis() - createStartTime
        Logger2.instance.debug("TimeCost", "Create page " + this.javaClass.simpleName + " over, cost time = " + createCostTime + " ms.")

        //初始化数据
        startLoadingData()
    }

    /**
     * The page's empty-state view (id emptyLayout, with ivEmpty, tvEmpty and btnAction), if its
     * layout has one.
     */
    open fun getEmptyView(): View? = findViewById(R.id.emptyLayout)

    /**
     * Created lazily on the first findViewCached call and never cleared for the activity's
     * lifetime.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks up an id once and reuses the cached View after that. A lookup that returns null stores
     * null, so the next call for that id queries findViewById again.
     */
    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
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
        // The result comes back through onRequestPermissionsResult below, which forwards it to the
        // same requester.
        commonPermission.requestPermissions(this, requestCode, permissions, permissionCallback)
    }

    open fun requestPermissionWithTip(
        tip: String,
        callBack: PermissionRequester.PermissionSettingsCallback
    ) {
        commonPermission.showSettingsDialog(tip, callBack)
    }

    /**
     * 设置ActionBar是否显示
     * @param visible 是否显示ActionBar
     */
    open fun setActionBarVisible(visible: Boolean) {
        // Only stores the flag. Nothing changes on screen until refreshActionBar runs in initPage.
        this.actionBarVisible = visible
    }

    /**
     * 显示ActionBar
     */
    open fun showActionBar() {
        commonLayout.showActionBar()
    }

    /**
     * 隐藏ActionBar
     */
    open fun hideActionBar() {
        commonLayout.hideActionBar()
    }

    /**
     * 设置活动标题
     * @param textResId
     */
    override fun setTitle(textResId: Int) {
        commonLayout.setTitleRes(textResId)
    }

    /**
     * 设置活动主标题
     * @param title
     */
    open fun setActionBarTitle(title: String?) {
        commonLayout.setActionBarTitle(title)
    }

    /**
     * 设置活动副标题
     * @param subTitle
     */
    open fun setActionBarSubtitle(subTitle: String?) {
        commonLayout.setActionBarSubtitle(subTitle)
    }

    /**
     * 设置活动背景
     * @param background
     */
    open fun setActionBarBackground(background: Drawable?) {
        commonLayout.setActionBarBackground(background)
    }

    /**
     * 设置活动返回按钮背景色
     * @param icon
     */
    open fun setActionBarIconRes(icon: Int) {
        commonLayout.setActionBarIconRes(icon)
    }

    /**
     * 设置活动转发按钮背景色
     * @param icon
     */
    open fun setActionBarBackgroundRes(icon: Int) {
        commonLayout.setActionBarBackgroundRes(icon)
    }

    /**
     * 设置活动背景色
     * @param color
     */
    open fun setActionBarBackgroundColor(color: Int) {
        commonLayout.setActionBarBackgroundColor(color)
    }

    /**
     * 设置活动文字色
     * @param color
     */
    open fun setActionBarTextColor(color: Int) {
        commonLayout.setActionBarTextColor(color)
    }

    /**
     * 开始加载数据Loading界面
     */
    open fun startLoadingData() {
        // Also called at the end of initPage, so every page starts in the loading state.
        loadStartTime = System.currentTimeMillis()
        Logger2.instance.debug("TimeCost", "Start loading page data " + this.javaClass.simpleName + ".")
        commonLayout.showLoading()
    }

    /**
     * 完成数据加载, 隐藏Loading界面
     */
    open fun finishLoadingData() {
        // Example: start at 1000 ms and finish at 1450 ms logs a cost of 450.
        loadCostTime = System.currentTimeMillis() - loadStartTime
        Logger2.instance.debug("TimeCost", "Loading page data " + this.javaClass.simpleName +
                " over, loading cost " + loadCostTime + ".")

        commonLayout.hideLoading()
        // Restarts the clock so a later finishLoadingData call measures from this point.
        loadStartTime = System.currentTimeMillis()
    }

    open fun showNetworkError() {
        commonLayout.showNetworkError()
    }

    /**
     * 初始化通用布局页面
     */
    open fun initCommonLayout(): PageLayout {
        // PageLayout binds its views from getRootView. Calling this again replaces the layout that
        // the other delegating methods use.
        commonLayout =
            PageLayout(
                this,
                getRootView()
            )
        return commonLayout
    }

    /**
     * 初始化通用权限请求模块
     */
    open fun initCommonPermission(): PermissionRequester {
        commonPermission =
            PermissionRequester(this)
        return commonPermission
    }

    private var actionBarVisible = true

    /**
     * 刷新ActionBar状态
     */
    private fun refreshActionBar() {
        // hasStatusBarTint returns actionBarVisible, so the bar follows the flag set by
        // setActionBarVisible.
        if (hasStatusBarTint()) {
            showActionBar()
        } else {
            hideActionBar()
        }
    }

    /**
     * 返回键触发逻辑
     */
    override fun onBack() {
        // The system back press is routed here by onBackPressed, so overriding onBack changes both
        // paths.
        finish()
    }

    override fun onBackPressed(){
        onBack()
    }

    /**
     * 转发键触发逻辑，可在子类重写该方法，以接收转发点击操作。
     */
    override fun onForward() {

    }

    /**
     * 二级返回键触发逻辑
     */
    override fun onSecondaryBack() {

    }

    override fun onTitleClick() {

    }

    /**
     * Called from onDestroy, for pages that undo their EventBus registration there.
     */
    open fun unregisterBus() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base class has finished its own destroy work.
        unregisterBus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed over with only its request code, whatever the result
        // code is. The requester decides whether the code is its own.
        commonPermission.handleSettingsResult(requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The runtime array is a String[], so this cast from Array<out String> holds.
        commonPermission.onRequestPermissionsResult(requestCode, permissions as Array<String>, grantResults)
    }

    /**
     * 获取通用布局视图Id
     * @return 布局视图Id
     */
    final override fun getCommonLayoutId(): Int {
        // Final, so every subclass uses the same shell layout, and the ids that PageLayout looks
        // up come from it.
        return R.layout.common_activity
    }

    /**
     * PageLayout's debounced error-view click calls this method, which switches the page back to
     * the loading view.
     */
    override fun initialize() {
        commonLayout.showLoading()
    }

    /**
     * Follows setStatusBarEnabled, whose flag defaults to true.
     */
    open override fun isDarkIconMode(): Boolean {
        return statusBarEnabled
    }

    override fun getStatusBarColor(): Int {
        return ContextCompat.getColor(this, R.color.white)
    }

    override fun hasStatusBarTint(): Boolean {
        return actionBarVisible
    }

    open fun applyStatusBar(activity: Activity) {
        // Passes this page as the StatusBarStyle, so the color and tint come from
        // getStatusBarColor and hasStatusBarTint.
        StatusBarStyle.StatusBarUtil.applyStatusBar(this, activity)
    }

    open fun clearStatusBar(activity: Activity) {
        // Uses the translucent variant instead of the tinted one.
        StatusBarStyle.StatusBarUtil.applyTranslucentStatusBar(this, activity)
    }

    private var statusBarEnabled = true
    open fun setStatusBarEnabled(enabled: Boolean) {
        this.statusBarEnabled = enabled
    }
}
