/*
 * Runs a WebView browser screen for the mall and links it to the page's JavaScript through
 * JsBridge. onPageReady injects url and extras through ARouter, registers on EventBus, builds
 * jsInvoker and configures the WebView. onStart loads once if initialize has not already set
 * initialLoadDone, while initialize loads whenever finished is clear. URLs that fail the UrlHelper
 * checks go to UrlHelper.openUrl and the screen finishes. Buy-now, payment, share and login
 * outcomes return to the page as JSON through sendResult or jsInvoker.actionDone. Share info
 * arrives as a JsonEvent and drives both the action-bar share button and onForward.
 */
package com.qihoo.mall.web.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.app.share.callback.ShareCallback
import com.qihoo.frame.network.UserAgent
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.buy.now.callback.ResultCallback
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.JsonEvent
import com.qihoo.mall.common.event.VisibilityEvent
import com.qihoo.mall.common.iService.IShare
import com.qihoo.mall.pay.callback.PayHandler
import com.qihoo.mall.pay.data.CheckPayStateResult
import com.qihoo.mall.web.R
import com.qihoo.mall.web.MallWebUrls
import com.qihoo.mall.web.jump.JUMPER
import com.qihoo.mall.web.jump.jump
import com.qihoo.mall.web.link.UrlHelper
import com.qihoo.mall.web.view.BrowserWebView
import com.qihoo.mall.web.view.js.JsBridge

import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class BrowserActivity : CommonActivity(), View.OnClickListener, ShareCallback, ResultCallback, PayHandler {
    /**
     * Both clients are built with the activity but attached to the WebView only in initWebView.
     */
    private val webViewClient = BrowserWebViewClient()
    private val webChromeClient = BrowserChromeClient()

    /**
     * Filled by the ARouter injector from the intent's "url" extra; setUrlAndReload replaces it.
     */
    @JvmField
    var url: String? = null
    @JvmField
    var extras: Bundle? = null

    /**
     * Assigned in onPageReady, so sendResult and onSycnLogin throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var jsInvoker: JsBridge
    /**
     * When true, every page that finishes without error publishes default share info built from
     * its title and URL.
     */
    private var shareEnabled = false
    /**
     * Empty after a failed load, so no error-page title is shown.
     */
    private lateinit var browserTitle: String
    private lateinit var shareRewardDrawable: AnimationDrawable
    /**
     * Latest JSON from a JsonEvent; null makes updateShareButton reset the button, and onForward
     * shares only when this is non-null.
     */
    private var shareInfo: JSONObject? = null

    /**
     * Unlike resetShareButton, keeps the share icon colour and only drops the animated background.
     */
    private fun hideShareReward() {
        setActionBarTextColor(R.drawable.share_icon)
        setActionBarBackground(null)
        shareRewardDrawable.stop()
    }

    private fun showShareReward() {
        setActionBarTextColor(R.drawable.share_icon)
        setActionBarBackground(shareRewardDrawable)
        shareRewardDrawable.start()
    }

    private fun initWebView() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Third-party cookie acceptance exists only from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById(R.id.browserWebView), true)
        }
        findViewById<BrowserWebView>(R.id.browserWebView).setWebViewClient(webViewClient)
        findViewById<BrowserWebView>(R.id.browserWebView).setWebChromeClient(webChromeClient)
        val setting: WebSettings = findViewById<BrowserWebView>(R.id.browserWebView).getSettings()
        // 使能JS(JavaScript)
        enableJavaScript(setting)
        addJsInterface()

        // 网页内容的宽度是否可大于WebView控件的宽度
        setting.setLoadWithOverviewMode(true)
        setting.setUseWideViewPort(true)

        // 关闭插件
        configurePlugins(setting)
        // 设置浏览器标识
        setting.setUserAgentString(buildUserAgent(setting))
        setting.setDomStorageEnabled(true)
        if (Build.VERSION.SDK_INT >= 11) {
            findViewById<BrowserWebView>(R.id.browserWebView).removeJavascriptInterface("searchBoxJavaBridge_")
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content control exists only from API 21.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
    }

    private fun addJsInterface() {
        // 以下代码很重要，Android与JS通过此处相连，一端是Android的代码，一端是JS的代码
        findViewById<BrowserWebView>(R.id.browserWebView).addJavascriptInterface(jsInvoker, "iotmall")
    }

    private fun loadUrl() {
        val target = url
        // Hands off only a non-blank target that fails any of the three checks; for example, an
        // external link is opened outside and the screen closes, while a non-external, navigable,
        // trusted link falls through and loads here.
        if (!target.isNullOrBlank() && !(!UrlHelper.isExternalUrl(target) && UrlHelper.isNavigableUrl(target) && UrlHelper.isTrustedUrl(target))) {
            // 外部、无效或非白名单中的URL交给外部打开，并关闭当前页面
            UrlHelper.openUrl(this@BrowserActivity, target)
            // finish also sets finished and stops the WebView, so callbacks from this load return
            // early.
            finish()
            return
        }
        findViewById<BrowserWebView>(R.id.browserWebView).loadUrl(target)
    }

    private fun enableJavaScript(setting: WebSettings) {
        setting.setJavaScriptEnabled(true)
    }

    /**
     * Wraps status as "errno" and message as "errmsg", passes method, code and type to
     * getResultJson, and returns the result to the page; startPay, for example, sends method
     * "Pay", code 1, errno 200.
     */
    private fun sendResult(method: String, code: Int, type: String?, status: Int?, message: String?) {
        val result = JSONObject()
        result.put("errno", status)
        result.put("errmsg", message)
        jsInvoker.actionDone(jsInvoker.getResultJson(method, code, type, result))
    }

    @Suppress("DEPRECATION")
    private fun configurePlugins(setting: WebSettings) {
        // 关闭插件（Flash等）和定位
        setting.setPluginState(WebSettings.PluginState.OFF)
        setting.setGeolocationEnabled(false)
    }

    private fun buildUserAgent(setting: WebSettings): String {
        return setting.getUserAgentString() + " " + UserAgent.defaultUserAgent
    }

    /**
     * Stores the new URL, drops focus and the keyboard, then refreshActionBar runs loadUrl, which
     * applies the same trust checks.
     */
    private fun setUrlAndReload(url: String) {
        this.url = url
        findViewById<EditText>(R.id.browserInputUrl).clearFocus()
        // 隐藏软键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (null != imm) {
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0)
        }
        refreshActionBar()
    }

    /**
     * share_type "1" shows the animated reward; any other value, including a missing key
     * (optString gives ""), hides it; null shareInfo resets the button.
     */
    private fun updateShareButton() {
        shareInfo?.let {
            val shareType = it.optString("share_type")
            when (shareType) {
                "1" -> showShareReward()
                else -> hideShareReward()
            }
            return
        }
        resetShareButton()
    }

    private fun resetShareButton() {
        setActionBarTextColor(0)
        setActionBarBackground(null)
        shareRewardDrawable.stop()
    }

    /**
     * Closes the screen even when the WebView has history, unlike onBack.
     */
    override fun onSecondaryBack() {
        super.onSecondaryBack()
        finish()
    }

    /**
     * Buy-now failures use code 0 and carry the callback's code as errno.
     */
    override fun onResult(code: Int, message: String?) {
        sendResult("BuyNow", 0, "立即购买失败", code, message)
    }

    /**
     * The four payment callbacks differ only in errno: 200 here, 100 with a state, 600 for a query
     * and 300 for a result display.
     */
    override fun startPay(activity: Activity, message: String, info: String?, extra: String?) {
        sendResult("Pay", 1, null, 200, message)
    }

    override fun startPayWithState(activity: Activity, message: String, info: String?, extra: String?, result: CheckPayStateResult?) {
        sendResult("Pay", 1, null, 100, message)
    }

    override fun queryPayState(activity: Activity, message: String, info: String?, extra: String?) {
        sendResult("Pay", 1, null, 600, message)
    }

    override fun showPayResult(activity: Activity, message: String, info: String?, extra: String?) {
        sendResult("Pay", 1, null, 300, message)
    }

    /**
     * The share type is sent as errmsg with errno 1.
     */
    override fun onShareSuccess(shareType: String) {
        sendResult("ShareUrl", 1, "分享成功", 1, shareType)
    }

    /**
     * Runs on the main thread because it changes the action bar; it also receives the event posted
     * by onPageFinished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetShareInfo(event: JsonEvent) {
        shareInfo = event.json
        updateShareButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSycnLogin(event: VisibilityEvent) {
        // Login results are not sent to a closing screen.
        if (finished.get()) return
        jsInvoker.actionDone(jsInvoker.getResultJson("Login", 1))
    }

    /**
     * Only reloads the current url through loadUrl.
     */
    fun refreshActionBar() {
        loadUrl()
    }

    /**
     * Pairs with the register call in onPageReady.
     */
    override fun unregisterBus() {
        EventBus.getDefault().unregister(this)
    }

    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        // Injection must come before extras and url are read below.
        ARouter.getInstance().inject(this)
        EventBus.getDefault().register(this)
        extras?.let {
            shareEnabled = it.getBoolean("share", false)
        }
        findViewById<LinearLayout>(R.id.browserInputBar).setVisibility(View.GONE)
        findViewById<EditText>(R.id.browserInputUrl).setText(url)
        ClickUtil.setSingleClickListener(findViewById<Button>(R.id.browserGo), this)
        // Must exist before initWebView, because addJsInterface registers it.
        jsInvoker = JsBridge(findViewById<BrowserWebView>(R.id.browserWebView))
        initWebView()
        setActionBarIconRes(R.drawable.action_bar_back)
        setActionBarBackgroundRes(R.drawable.action_bar_close)

        // Assigned last; the share-button methods need it, so they can run only after onPageReady()
        // reaches here.
        shareRewardDrawable = ContextCompat.getDrawable(this, R.drawable.share_reward_icon) as AnimationDrawable
    }

    override fun createPresenter(): BasePresenter<*, *>? {
        return null
    }

    override fun finish() {
        super.finish()
        // Set after super.finish, so WebView callbacks arriving afterwards are ignored.
        finished.set(true)
        // 点击退出的时候立即停止webview加载
        findViewById<BrowserWebView>(R.id.browserWebView).stopLoading()
    }

    /**
     * Set by finish() and cleared by onResume(). While set, page, progress, login and
     * initialize callbacks return early so a closing screen is not updated.
     */
    private val finished = AtomicBoolean(false)

    override fun onResume() {
        super.onResume()
        finished.set(false)
        // Reloads only when the page on show is the shop-cart URL, so it is refreshed after the
        // user returns.
        val url: String? = findViewById<BrowserWebView>(R.id.browserWebView).url
        if (!url.isNullOrBlank() && url == MallWebUrls.INSTANCE.shopCartUrl) findViewById<BrowserWebView>(R.id.browserWebView).loadUrl(url)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible; the flag limits this path to one
        // load.
        if (!initialLoadDone) {
            initialLoadDone = true
            loadUrl()
        }
    }

    /**
     * Set by whichever of onStart or initialize loads first.
     */
    private var initialLoadDone = false

    override fun getLayoutResId(): Int {
        return R.layout.web_activity_browser
    }

    override fun initialize() {
        if (finished.get()) return
        // Setting the flag stops onStart from loading again.
        initialLoadDone = true
        loadUrl()
    }

    /**
     * 接收支付结果的返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request 10010 reach the page. RESULT_OK without extras sends nothing; a
        // cancel reports 300, the same as showPayResult.
        if (requestCode == 10010) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                data.extras?.let {
                    // getInt gives 0 when "pay_state" is missing.
                    val state = it.getInt("pay_state")
                    val msg = it.getString("result_msg")
                    sendResult("Pay", 1, null, state, msg)
                }
            } else if (Activity.RESULT_CANCELED == resultCode) {
                sendResult("Pay", 1, null, 300, getString(R.string.pay_cancel))
            }
        }
    }

    /**
     * 前进按钮，可用于分享
     */
    override fun onForward() {
        super.onForward()
        // 从网页获取shareinfo，分享到第三方
        shareInfo?.let {
            // Sends the last share info through the IShare service found by ARouter.
            ARouter.getInstance().navigation(IShare::class.java).share(this, it)
        }
    }

    /**
     * 回退按钮
     */
    override fun onBack() {
        // Steps back through page history first and finishes only when there is none.
        if (findViewById<BrowserWebView>(R.id.browserWebView).canGoBack()) {
            // 加载js的时候，点击返回键的时候立即停止webview加载
            findViewById<BrowserWebView>(R.id.browserWebView).stopLoading()
            findViewById<BrowserWebView>(R.id.browserWebView).goBack()
            return
        }

        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.browserGo -> {
                val inputUrl: EditText = findViewById<EditText>(R.id.browserInputUrl)
                val url: String = inputUrl.getText().toString()
                // Trimmed so surrounding spaces from the input field do not reach the URL checks.
                setUrlAndReload(url.trim())
            }
        }
    }

    /**
     * 浏览器中断处理，比如：网络连接错误，或者页面无法打开
     */
    inner class BrowserWebViewClient : WebViewClient() {
        /**
         * Reset by onPageStarted and set by onReceivedError; it decides whether onPageFinished
         * ends the loading state and keeps the title.
         */
        private var pageError = false
        override fun onPageFinished(view: WebView, url: String) {
            if (finished.get()) return
            super.onPageFinished(view, url)
            // 只有当载入网页没有失败时，才结束加载状态
            if (!pageError) finishLoadingData()
            browserTitle = if (pageError) "" else view.getTitle()
            setActionBarTitle(browserTitle)
            if (shareEnabled) {
                try {
                    val json = JSONObject()
                    json.put("share_type", "0")
                    json.put("share_title", getString(R.string.app_name))
                    json.put("share_text", browserTitle)
                    json.put("share_url", url)
                    // This activity is registered, so onSetShareInfo receives this event;
                    // share_type "0" hides the reward animation.
                    EventBus.getDefault().post(JsonEvent(json))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            pageError = false
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            if (finished.get()) return
            super.onReceivedError(view, errorCode, description, failingUrl)
            // 当页面出现连接错误时，显示网络错误
            pageError = true
            showNetworkError()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning false lets the WebView handle the URL itself while the screen closes.
            if (finished.get()) return false
            // A trusted URL is first offered to jump; ERR_SUCCESS consumes it, and any other
            // result lets the WebView load it in place.
            if (!UrlHelper.isExternalUrl(url) && UrlHelper.isNavigableUrl(url) && UrlHelper.isTrustedUrl(url)) {
                if (!TextUtils.isEmpty(url)) {
                    val result = jump(this@BrowserActivity, url, null)
                    if (result == JUMPER.ERR_SUCCESS) {
                        return true
                    }
                }
                val viewUrl = view.getUrl()
                if (viewUrl != null && viewUrl.isBlank()) {
                }
                return false
            }
            // 外部、无效或非白名单中的URL交给外部打开，并关闭当前页面
            UrlHelper.openUrl(this@BrowserActivity, url)
            finish()
            // true stops the WebView from loading a URL that has already been handed off.
            return true
        }
    }

    /** 浏览器核心 **/
    inner class BrowserChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (finished.get()) return
            super.onProgressChanged(view, newProgress)
            val progressBar = findViewById<ProgressBar>(R.id.browserLoadingBar)
            progressBar.setProgress(newProgress)
            // The bar stays visible for any value below 100 and hides at exactly 100.
            if (newProgress == 100) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.VISIBLE
            }
        }

    }

}
