/*
 * Fetches the app switch config and the splash config with POST requests and keeps the latest
 * splash in splashInfo for the splash screen. requestSplash raises the requesting flag. The flow
 * ends in one of two callbacks: a non-null network result, or the cached splash loaded after an
 * error or empty body. Either one stores splashInfo, posts it as sticky EventBus events and clears
 * the flag. Sticky posting means a screen that subscribes after the response still gets the latest
 * splash and bottom-tab config. fetchConfig runs on its own and only writes AirConfig.config on
 * success.
 */
package com.qihoo.mall.entry.splash

import android.content.Context
import com.qihoo.frame.init.ContextInitializer
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.data.config.Config
import com.qihoo.mall.entry.EntryUrls
import com.qihoo.mall.entry.bundle.model.BottomTabConfig
import com.qihoo.mall.entry.splash.model.SplashHolder
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean

//缓存已经获取的splash配置类，用于在splash页面显示
object SplashManager : ContextInitializer {
    /**
     * Set just before the splash request is sent and cleared only after the events are posted.
     */
    private val requesting = AtomicBoolean(false)
    /**
     * Stays null until a request or cache load finishes, and the cache path can set it to null.
     */
    var splashInfo: Splash? = null

    /**
     * Nothing to set up: each request takes its own context.
     */
    override fun init(context: Context?) {
    }

    /**
     * Uses the application context, so no caller context is needed; errors are ignored and leave
     * AirConfig unchanged.
     */
    fun fetchConfig() {
        SimpleRequest.Builder(AppContext2.context, Config::class.java, null)
                .setUrl(EntryUrls.getSwitchUrl())
                .setCallback(ConfigCallback())
                .buildPost()
    }

    /**
     * While an earlier request is pending this returns without sending anything; the success or
     * cache callback clears the flag.
     */
    fun requestSplash(context: Context? = null) {
        //如果以及在获取splash配置，就不再请求了
        if (isRequesting) {
            return
        }
        requesting.set(true)
        SimpleRequest.Builder(context, Splash::class.java, null)
                .setUrl(EntryUrls.getIndexFlashUrl())
                .setCallback(SplashConfigCallback())
                .buildPost()
    }

    private val isRequesting: Boolean
        get() = requesting.get()

    /**
     * The result comes back through CachedSplashCallback, which posts the events and clears the
     * flag.
     */
    private fun loadCachedSplash() {
        SplashCache.loadSplash(CachedSplashCallback())
    }

    /**
     * SplashHolder wraps the splash itself; BottomTabConfig carries its footer interval, footer
     * icons and mall icon, all null when splashInfo is null.
     */
    private fun postSplashEvents() {
        //把开屏配置通知到splash页面
        EventBus.getDefault().postSticky(SplashHolder(splashInfo))
        EventBus.getDefault().postSticky(BottomTabConfig(splashInfo?.footerIconInterval, splashInfo?.footerIcons, splashInfo?.mallIcon))
    }

    class ConfigCallback : ResponseCallback<Config> {
        override fun onError(error: HttpError) {

        }

        override fun onSuccess(response: SimpleResult<Config>) {
            AirConfig.config = response.data
        }
    }

    //请求开屏配置的回调，失败时读取缓存的开屏配置
    private class SplashConfigCallback : ResponseCallback<Splash> {
        override fun onError(error: HttpError) {
            loadCachedSplash()
        }

        override fun onSuccess(response: SimpleResult<Splash>) {
            // An empty body is handled like a failure: the cached splash is used, and the flag
            // stays set until that load reports back.
            if (response.data == null) {
                loadCachedSplash()
                return
            }
            splashInfo = response.data
            // Saves the fresh splash for later fallback; the !! holds because the null case
            // returned above.
            SplashCache.saveSplash(splashInfo!!, null)
            postSplashEvents()
            // Cleared last, only after the events have been posted.
            requesting.set(false)
        }
    }

    //load开屏配置文件的回调
    class CachedSplashCallback : SplashCache.OnSplashLoadListener {
        override fun onSplashLoaded(splash: Splash?) {
            splashInfo = splash
            postSplashEvents()
            requesting.set(false)
        }
    }
}
