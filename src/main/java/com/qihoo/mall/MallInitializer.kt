/*
 * Starts the app's SDKs and services at launch, in the fixed order set out in init, and listens on
 * the default EventBus for shortcut requests. init registers the object as a subscriber after
 * every SDK is set up, and unregister removes it. While registered, onCreateAppShortcut turns each
 * ActivityParams event into a launcher shortcut broadcast. initOnMainProcess is a separate entry
 * that loads splash and marketing data, only in the main process and only while the app is in the
 * foreground.
 */
package com.qihoo.mall

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Build
import com.alibaba.android.arouter.launcher.ARouter
import com.app.push.PushInitializer
import com.app.share.registerWechat
import com.app.statistics.AnalyticsInitializer
import com.qihoo.frame.AppInitializer
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.crash.CrashHandler
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.SystemUtil
import com.qihoo.iotmall.R
import com.qihoo.mall.ads2.initAdSdk
import com.qihoo.mall.common.event.ActivityParams
import com.qihoo.mall.common.event.TextParams
import com.qihoo.mall.common.iService.IMarketing
import com.qihoo.mall.common.network.CertificateChainReporter
import com.qihoo.mall.common.network.HostConfig
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.entry.splash.SplashManager
import com.qihoo.mall.login.CookieSyncHelper
import com.qihoo.mall.login.LoginSdkInitializer
import com.qihoo.mall.video.VideoPlayerConfig
import com.qihoo.mall.wallet.WalletBootstrap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

object MallInitializer {
    /**
     * Undoes the registration made at the end of init; events posted after this no longer reach
     * onCreateAppShortcut.
     */
    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    // 创建快捷方式
    private fun createShortcut(activity: Activity, title: String?, iconRes: Int? ) {
        // The launch intent the shortcut fires, aimed at the requesting activity by its package
        // and local class name.
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        // 设置快捷方式执行的动作
        intent.component =
                ComponentName(
                        activity.packageName, activity.localClassName
                )

        // 快捷方式的标题
        val shortcutName =
                title ?: activity.resources.getString(R.string.app_name)

        // 快捷方式图标
        val shortcutIconResId: Int = iconRes ?: R.mipmap.ic_launcher
        val shortcut = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
        // The broadcast asks the launcher to add the shortcut; a null title or icon falls back to
        // the app name and the launcher icon.
        shortcut.putExtra("duplicate", false) // 不允许重复创建
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName) // 快捷方式的标题
        val shortcutIcon = Intent.ShortcutIconResource.fromContext(activity, shortcutIconResId)
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcon) // 快捷方式的图标
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent) // 快捷方式的动作
        activity.sendBroadcast(shortcut)

        // After the broadcast, the activity's local class name is posted on the EventBus as
        // TextParams.
        EventBus.getDefault().post(TextParams(activity.localClassName))
    }

    fun init(context: Application) {
        // Runs before every other step, so the configuration changes are already in the resources
        // when the SDKs start.
        applyLocale(context)
        //初始化基础框架
        AppInitializer.init(context, "iotmall", "557")
        // A debuggable build talks to the test hosts.
        HostConfig.setEnvironment(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        //Log最大保留5M日志，日志级别为4级。
        Logger2.init(5, 4, CacheDirectories.getLogDir())
        CrashHandler.install(CacheDirectories.getErrorDir())
        CertificateChainReporter.reportCertificates(false)
        //视频
        VideoPlayerConfig.init(context)
        //日志分析
        AnalyticsInitializer.init(context, AppInfo.channel)
        //推送
        PushInitializer.init(context)

        //登录
        LoginSdkInitializer.initialize(context)

        //分享
        registerWechat(context)

        //初始化钱包
        WalletBootstrap.initWallet(context)

        //初始化广告
        initAdSdk(context)

        // Runs after the login SDK is set up: with no signed-in account, stored cookies are
        // cleared.
        initLogin(context)

        // Registered last, so shortcut events are handled only once every SDK above is
        // initialised.
        EventBus.getDefault().register(this)
        Logger2.debug("ProxyApp", "app name = ${AppInfo.appName}, " +
                "channel = ${AppInfo.channel}, " +
                "build number = ${AppInfo.buildNumber}, " +
                "version name = ${AppInfo.versionName}, " +
                "version code = ${AppInfo.versionCode}, " +
                "device id = ${AppInfo.deviceId}, " +
                "phone model = ${AppInfo.deviceModel}, " +
                "m2 = ${AppInfo.qhDeviceId}, " +
                "new device id = ${AppInfo.decoratedDeviceId}, " +
                "serial number = ${AppInfo.serialNumber}")
    }

    /**
     * Fetches the splash configuration before requesting the splash, then has the marketing
     * service reached through ARouter load its pop-up data.
     */
    private fun initRoutes() {
        SplashManager.fetchConfig()
        SplashManager.requestSplash()

        //通过路由初始化营销服务
        ARouter.getInstance().navigation(IMarketing::class.java).loadPopData(AppContext2.context)
    }

    /**
     * Example: in process com.qihoo.iotmall with the app in the foreground, initRoutes runs; in
     * any other process, or with the app in the background, nothing happens.
     */
    fun initOnMainProcess() {
        if ("com.qihoo.iotmall".equals(SystemUtil.getProcessName(AppContext2.context,
                android.os.Process.myPid())) &&
            SystemUtil.isAppInForeground(AppContext2.context)) {
            initRoutes()
        }
    }

    private fun initLogin(context: Context) {
        if (!AccountStorage.isLoggedIn()) {
            CookieSyncHelper.clearCookies(context)
        }
    }

    /**
     * Sets no locale: it builds a default configuration with fontScale fixed at 1, forces
     * densityDpi to 480 only on model MI NOTE LTE with API 17 or higher, and then applies the
     * result to the application resources.
     */
    private fun applyLocale(context: Context) {
        val config =
                Configuration().apply {
                    setToDefaults()
                    val name = Build.MODEL
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && "MI NOTE LTE".equals(name)) {
                        densityDpi = 480
                    }

                    // 字体大小不随系统字体大小设置变化
                    fontScale = 1f
                }

        // API 17 and above merge the override through createConfigurationContext and apply the
        // result to the application resources; older versions update them directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                context.resources.updateConfiguration(
                        context.createConfigurationContext(config).resources.configuration,
                        context.resources.displayMetrics)
        else context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * 创建快捷方式
     * @param event 快捷方式的参数
     */
    @Subscribe
    fun onCreateAppShortcut(event: ActivityParams) {
        // The event's requestCode is used as the icon resource id, so a null requestCode gives the
        // launcher icon.
        val context: Activity = event.activity
        val title = event.title
        val iconRes = event.requestCode
        createShortcut(context, title, iconRes)
    }
}
