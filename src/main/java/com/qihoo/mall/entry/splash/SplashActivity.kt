/*
 * Shows the splash page, then leaves for the bundle or guide route, or for a clicked link.
 * onPageReady registers for events and, one second later through handler message 3, asks
 * SplashManager for a splash. The sticky SplashHolder event then picks either the ad SDK or an
 * image loaded by Glide, after which handler messages 1 and 2 run a three-second countdown and the
 * final navigation. onPause sets pendingJump and stops the countdown. Glide callbacks that land
 * while paused only record their outcome in adLoaded and adShowable, and onResume replays that
 * outcome.
 */
package com.qihoo.mall.entry.splash

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.ActivityParams
import com.qihoo.mall.common.event.TextParams
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.entry.R
import com.qihoo.mall.entry.splash.model.SplashHolder
import com.qihoo.sdk.qhadsdk.QHAdNative
import com.qihoo.sdk.qhadsdk.QHAdSdk
import com.qihoo.sdk.qhadsdk.QHSplashAd
import com.qihoo.sdk.qhadsdk.SplashAdConfig

import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : CommonActivity(), Handler.Callback {
    /**
     * Set through the setActionBarVisible override and returned by hasStatusBarTint.
     */
    private var jumpEnabled: Boolean = false
    /**
     * Uses this activity as its callback: message 1 is a countdown tick, 2 navigates on and 3
     * requests the splash.
     */
    private val timerHandler = Handler(this)
    /**
     * Counts the ticks already shown; startTimer resets it to 0, and each tick that is not the
     * last adds 1.
     */
    private var skipCounter = 0
    /**
     * Public JvmField so the ARouter syringe can assign it from the "jump" extra; navigateNext
     * forwards it.
     */
    @JvmField
    var jumpUrl: String? = null
    /**
     * True from each onPause until the next onResume; while it is set, image results are only
     * recorded and startTimer does nothing.
     */
    private val pendingJump = AtomicBoolean(false)
    /**
     * Set only by the Glide callbacks when they land while paused; once it is true, onResume shows
     * the image or navigates instead of resuming the countdown.
     */
    private val adLoaded = AtomicBoolean(false)
    /**
     * Meaningful only together with adLoaded: true when the paused load succeeded, false when it
     * failed.
     */
    private var adShowable = AtomicBoolean(false)


    override fun setActionBarVisible(visible: Boolean) {
        jumpEnabled = visible
    }

    override fun onPageReady() {
        super.onPageReady()
        // Runs the syringe so that jumpUrl is filled before any navigateNext reads it.
        ARouter.getInstance().inject(this)
        hideActionBar()
        finishLoadingData()
        requestPermissions()

        EventBus.getDefault().register(this)
        // ActivityParams is posted only until a matching TextParams event marks the shortcut as
        // created in onAppShortcutCreated.
        if (!AppStorage.hasCreateShortcut()) {
            EventBus.getDefault().post(ActivityParams(this))
        }
        ARouter.getInstance().navigation(ILogin::class.java).syncAccount(this)

        // Message 3 calls SplashManager.requestSplash after one second; onSplashLoaded removes it
        // if it is still queued when the splash arrives.
        timerHandler.sendEmptyMessageDelayed(3, 1000L)
        SplashManager.fetchConfig()
    }


    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        // stopTimer clears only messages 1 and 2, so the delayed splash request is removed here as
        // well.
        timerHandler.removeMessages(3)
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): BasePresenter<*, *>? {
        return null
    }

    override fun onResume() {
        super.onResume()

        if (pendingJump.get()) {
            // cleared first so that the countdown below is allowed to start
            pendingJump.set(false)
            // Example: the activity is paused while Glide loads and the load succeeds, so adLoaded
            // and adShowable are set and this resume shows the image and its countdown. A failed
            // load navigates on at once. With nothing recorded, the countdown continues from
            // skipCounter.
            if (adLoaded.get()) {
                if (adShowable.get()) {
                    showSplashImage(SplashManager.splashInfo?.flashToUrl)
                } else {
                    navigateNext(true)
                }
            } else {
                timerHandler.sendEmptyMessage(1)
            }
        }
    }

    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            3 -> {
                SplashManager.requestSplash(this)
            }
            2 -> {
                navigateNext(true)
            }
            1 -> {
                // Remaining time shrinks by one interval per tick: skipCounter 0, 1, 2 and 3 give
                // 3000, 2000, 1000 and 0 ms, labelled 3 S down to 0 S.
                val durationMillis = COUNTDOWN_DURATION - COUNTDOWN_INTERVAL * skipCounter
                findViewById<TextView>(R.id.splashSkipSeconds).text =
                    String.format("%d S", durationMillis / 1000)
                // The 0 ms tick sends message 2 instead of rescheduling, so navigation happens
                // about three seconds after the first tick.
                if (durationMillis <= 0) {
                    timerHandler.sendEmptyMessage(2)
                } else {
                    timerHandler.sendEmptyMessageDelayed(1, COUNTDOWN_INTERVAL)
                    skipCounter++
                }
            }
        }
        return true
    }

    override fun onPause() {
        super.onPause()
        // Holds back the countdown and the image display until onResume; the Glide callbacks and
        // startTimer both check this flag.
        pendingJump.set(true)
        stopTimer()
    }

    private fun stopTimer() {
        timerHandler.removeMessages(1)
        timerHandler.removeMessages(2)
    }

    override fun hasStatusBarTint(): Boolean {
        return jumpEnabled
    }

    override fun getLayoutResId(): Int {
        return R.layout.entry_splash_activity_layout
    }

    class ImageClickListener(
        private val clickView: View,
        private val minIntervalMillis: Long,
        private val activity: SplashActivity,
        private val url: String?,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            // A click counts only when more than minIntervalMillis have passed since the last
            // click recorded for clickView; Checkable views always pass. Callers here pass 800 ms.
            if (currentTimeMillis - ClickUtil.getLastClickTime(clickView) > minIntervalMillis || clickView is Checkable) {
                ClickUtil.setLastClickTime(clickView, currentTimeMillis)
                activity.finishWithRedirect(url)
            }
        }
    }

    class SkipClickListener(
        private val clickView: View,
        private val minIntervalMillis: Long,
        private val activity: SplashActivity,
    ) : View.OnClickListener {
        /**
         * Uses the same debounce as ImageClickListener, but goes straight to navigateNext(true)
         * without a redirect.
         */
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtil.getLastClickTime(clickView) > minIntervalMillis || clickView is Checkable) {
                ClickUtil.setLastClickTime(clickView, currentTimeMillis)
                activity.navigateNext(true)
            }
        }
    }

    private fun showSkipButton() {
        findViewById<LinearLayout>(R.id.splashSkip).apply {
            visibility = View.VISIBLE
            // Inside apply, this is the skip LinearLayout, so the debounce time is kept per skip
            // button.
            setOnClickListener(SkipClickListener(this, 800L, this@SplashActivity))
        }
        // 3000 / 1000 gives 3 S, the same label that the first tick writes.
        findViewById<TextView>(R.id.splashSkipSeconds).text =
            String.format("%d S", COUNTDOWN_DURATION / COUNTDOWN_INTERVAL)
    }

    private fun startTimer() {
        // The reset comes before the pause check, so a countdown that onResume later starts with
        // message 1 also begins at 3 S.
        skipCounter = 0
        if (pendingJump.get()) {
            return
        }
        // Dropping any queued tick keeps a single tick chain when the countdown is started twice.
        timerHandler.removeMessages(1)
        timerHandler.sendEmptyMessage(1)
    }

    private fun showSplashImage(url: String?) {
        findViewById<ImageView>(R.id.splashImage).apply {
            // Here this is the ImageView, so clicks on the image are debounced per view and
            // redirect to url.
            setOnClickListener(ImageClickListener(this, 800L, this@SplashActivity, url))
        }

        showSkipButton()
        startTimer()
    }



    private fun requestPermissions() {
        // Request code 1000 asks for phone state and for external storage read and write; the
        // callback refreshes device info.
        requestPermission(
            1000,
            arrayOf(
                PermissionConstants.getReadPhoneStatePermission(),
                PermissionConstants.getReadExternalStoragePermission(),
                PermissionConstants.getWriteExternalStoragePermission()
            ),
            PermissionCallback()
        )
    }

    class PermissionCallback : com.qihoo.mall.common.permission.PermissionCallback {
        override fun onPermissionDenied(requestCode: Int, permanentlyDenied: Boolean, perms: Array<String>) {
            // Device info and the mid parameter are refreshed only when the result's perms do not
            // include read phone state. A grant always refreshes them.
            if (!perms.contains(PermissionConstants.getReadPhoneStatePermission())) {
                AppInfo.loadDeviceInfo()
                CommonParams.refresh()?.putMid()
            }
        }

        override fun onPermissionGranted(requestCode: Int, perms: Array<String>) {
            AppInfo.loadDeviceInfo()
            CommonParams.refresh()?.putMid()
        }
    }

    private fun showSplash(splash: Splash?) {
        // The image view is made visible before either branch, including when there is no image to
        // load.
        findViewById<ImageView>(R.id.splashImage).apply {
            visibility = View.VISIBLE
        }
        val image = splash?.image
        // A null splash or a blank image skips Glide and goes straight to the skip button and
        // countdown, with no click handler set on the image.
        if (image.isNullOrBlank()) {
            showImageAndCountdown()
        } else {
            loadImage(image, splash?.flashToUrl)
        }
    }

    private fun loadSplashAd() {
        // On the ad path the SDK ends the splash through its time-over, skip or error callbacks;
        // this activity's countdown is never started.
        QHAdSdk.getAdManager().createAdNative(this)?.let {
            it.loadSplashAd(SplashAdConfig.getDefaultConfig(), object : QHAdNative.SplashAdListener {
                override fun onSplashAdLoad(splashAd: QHSplashAd?) {
                    if (splashAd != null) {
                        splashAd.setSplashInteractionListener(object : QHSplashAd.AdInteractionListener {
                            override fun onAdShow(view: View?, adInteractionType: String?) {}

                            override fun onAdClicked(view: View?, jumpInfo: QHSplashAd.QhJumpInfo?) {
                                handleAdClick(jumpInfo)
                            }

                            override fun onAdTimeOver() {
                                navigateNext(true)
                            }

                            override fun onAdSkip() {
                                navigateNext(true)
                            }
                        })
                        // If the activity is already finishing, the ad view is not attached and
                        // navigation runs instead.
                        if (!isFinishing) {
                            findViewById<FrameLayout>(R.id.splashContentView).addView(splashAd.splashView)
                        } else {
                            navigateNext(true)
                        }
                    }
                }

                override fun onException(errorCode: Int, message: String?) {
                    navigateNext(true)
                }

            }, 3000)
        }
    }

    private fun handleAdClick(info: QHSplashAd.QhJumpInfo?): Boolean {
        // A null info or a blank url leaves the click without a redirect and returns false.
        if (info?.url.isNullOrBlank()) {
            return false
        }
        finishWithRedirect(info?.url)
        return true
    }

    private fun loadImage(url: String?, flashToUrl: String?) {
        // Glide gives up after 3000 ms and keeps the fetched source data on disk. Both callbacks
        // return false, so Glide still sets the drawable or the error on the image view.
        Glide.with(this).load(url).timeout(3000).diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // While paused, only the outcome is stored for onResume; otherwise a failed
                    // load navigates on at once.
                    if (pendingJump.get()) {
                        adLoaded.set(true)
                        adShowable.set(false)
                    } else {
                        navigateNext(true)
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // A ready image while paused is recorded as showable; otherwise the click
                    // handler, skip button and countdown start now.
                    if (pendingJump.get()) {
                        adLoaded.set(true)
                        adShowable.set(true)
                    } else {
                        showSplashImage(flashToUrl)
                    }
                    return false
                }
            })
            .centerCrop()
            .into(findViewById<ImageView>(R.id.splashImage))
    }

    private fun showImageAndCountdown() {
        showSkipButton()
        startTimer()
    }

    /**
     * finishWithRedirect passes false here because it finishes the activity only after its own
     * redirect.
     */
    internal fun navigateNext(finishAfter: Boolean) {
        val key: String
        val bundle: Postcard
        // Only the route depends on isGuideShown(). Both routes forward jumpUrl, with "" when there
        // is none.
        if (AppStorage.isGuideShown()) {
            bundle = ARouter.getInstance().build("/entry/bundle")
            key = jumpUrl ?: ""
        } else {
            bundle = ARouter.getInstance().build("/entry/guide")
            key = jumpUrl ?: ""
        }
        // The "jump" extra carries jumpUrl on to the next page, under the same key the syringe
        // reads.
        bundle.withString("jump", key).navigation(this)
        if (finishAfter) {
            finish()
        }
    }

    private fun finishWithRedirect(url: String?) {
        // Order: end the page statistic, start the next page while keeping this activity alive,
        // start the redirect with it as context, then finish.
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this, "splash")
        navigateNext(false)
        ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, url)
        finish()
    }

    @Subscribe
    fun onAppShortcutCreated(event: TextParams) {
        // Only a TextParams naming this activity's localClassName marks the shortcut as created,
        // which stops the ActivityParams post in later onPageReady calls.
        if (event.activity == localClassName) {
            AppStorage.markShortcutCreated()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSplashLoaded(event: SplashHolder) {
        timerHandler.removeMessages(3)
        // Only the exact string "1" picks the ad SDK; a null splash or any other value takes the
        // image path.
        if (event.splash?.useIotConfig == "1") {
            loadSplashAd()
        } else {
            showSplash(event.splash)
        }
    }

    companion object {
        /**
         * With a 3000 ms duration and a 1000 ms interval, the countdown shows 3, 2, 1 and 0 S.
         */
        private const val COUNTDOWN_INTERVAL = 1000L
        private const val COUNTDOWN_DURATION = 3000L
    }
}
