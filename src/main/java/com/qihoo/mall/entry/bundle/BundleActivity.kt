/*
 * Hosts the app's four main pages (home, category, trolley, mine) in a non-swiping pager, driven
 * by a bottom bar of CheckedTabView tabs whose order matches the pager's page indexes. onPageReady
 * injects route extras, builds the pager and tabs, selects the start tab, then registers on
 * EventBus. Registering last matters because a sticky BottomTabConfig is then delivered and can
 * replace tab icons with downloaded, optionally animated ones. Other bus events keep the trolley
 * badge count current, and update reminders are queued until the next onResume. Startup permission
 * results decide when device info and update checks run.
 */
package com.qihoo.mall.entry.bundle

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.SystemUtil
import com.qihoo.mall.category.CategoryFragment
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.PermissionRequester
import com.qihoo.mall.common.address.AddressDbUpdater
import com.qihoo.mall.common.event.CountEvent
import com.qihoo.mall.common.event.PositionEvent
import com.qihoo.mall.common.event.ScrollEvent
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.iService.IMarketing
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.permission.PermissionCallback
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.entry.EntryUrls
import com.qihoo.mall.entry.R
import com.qihoo.mall.entry.bundle.model.BottomTabConfig
import com.qihoo.mall.entry.splash.SplashManager
import com.qihoo.mall.home.HomeFragment
import com.qihoo.mall.mine.MineFragment
import com.qihoo.mall.trolley.TrolleyFragment
import com.qihoo.mall.trolley.result.BooleanItem
import com.qihoo.mall.trolley.result.TrolleyResultItem
import com.qihoo.mall.uikit.widget.checker.CheckedTabView
import com.qihoo.mall.uikit.widget.viewpager.nopaging.NoPagingViewPager
import com.qihoo.mall.update.UpdateAppManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives pager selection changes and permission results itself, in addition to the EventBus
 * subscriptions declared below.
 */
class BundleActivity : CommonActivity(), ViewPager.OnPageChangeListener, PermissionCallback {
  companion object {
    /**
     * Indexed by tab position 0..3; used as placeholder and error images while remote tab icons
     * load.
     */
    private val normalIcons = arrayOf(R.drawable.entry_bundle_home_normal,
        R.drawable.entry_bundle_category_normal,
        R.drawable.entry_bundle_trolley_normal,
        R.drawable.entry_bundle_mine_normal)
    private val checkedIcons = arrayOf(R.drawable.entry_bundle_home_checked,
        R.drawable.entry_bundle_category_checked,
        R.drawable.entry_bundle_trolley_checked,
        R.drawable.entry_bundle_mine_checked)
  }

  @JvmField var currentTab: Int = 0
  private lateinit var adapter: BundlePagerAdapter
  /**
   * Holds whatever setActionBarVisible last received; hasStatusBarTint reports it.
   */
  private var permissionsGranted: Boolean = false
  /**
   * Time in ms of the last back press on the home tab, used for the two-press exit.
   */
  private var lastBackPressTime: Long = 0
  private var trolleyVisible: Boolean = false
  private var trolleyCount = 0
  /**
   * Set by onBundleLoaded; when a sticky config is replayed during register, this is already true
   * and no splash is requested.
   */
  private var bundleLoaded: Boolean = false
  /**
   * Pixel size for every Glide override below; set in onPageReady before any icon load can start.
   */
  private var iconSize: Int = 0
  private var paused: Boolean = false
  /**
   * Last style applied to the tab bar, so applyTabBarStyle only touches views on change; the
   * initial values match the home tab's style.
   */
  private var tabBarHeightRes = R.dimen.spacing_67_5
  private var tabBarBackgroundRes = R.drawable.entry_bundle_tabs_background
  /**
   * Filled in setupViewPager in page order, so tabViews[i] is the tab for page i.
   */
  private val tabViews = ArrayList<CheckedTabView>()
  private val tabSelectListener = TabSelectListener()
  /**
   * Decoded checked-state frames per tab index, filled asynchronously by loadCheckedIcons.
   */
  private val iconFrames = LinkedHashMap<Int, ArrayList<Drawable>>()
  // Update reminders wait here until onForeground() handles them
  private val pendingEvents = mutableListOf<Any>()
  @JvmField var jumpTarget: String? = null

  override fun getLayoutResId() = R.layout.entry_bundle_activity_layout

  override fun hasStatusBarTint() = permissionsGranted

  /**
   * Repurposed to record the flag rather than show or hide anything.
   */
  override fun setActionBarVisible(visible: Boolean) {
    permissionsGranted = visible
  }

  /**
   * Order matters: injection must precede reading currentTab and jumpTarget, and the pager and
   * tabViews must exist before the sticky tab config is delivered on register.
   */
  override fun onPageReady() {
    super.onPageReady()
    ARouter.getInstance().inject(this)
    hideActionBar()
    requestStartupPermissions()
    iconSize = resources.getDimensionPixelSize(R.dimen.spacing_24)
    setupViewPager()
    // Out-of-range values from the "tab" extra are left to the pager to handle.
    findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(currentTab, false)
    EventBus.getDefault().register(this)
    // Sticky events are delivered inside register, so a config posted earlier has already set
    // bundleLoaded here.
    if (!bundleLoaded) SplashManager.requestSplash(this)
    // This activity subscribes to ScrollEvent too, so the post triggers the cart-count request in
    // onUpdateTrolleyNofity.
    EventBus.getDefault().post(ScrollEvent())
    // A null or blank jump value is ignored; otherwise the redirect service opens it on top of
    // this activity.
    jumpTarget.takeUnless {it.isNullOrBlank() }?.let {
      val navigator = ARouter.getInstance().navigation(IRedirect::class.java)
      navigator.navigate(this, it)
    }
    AgreementState.setAgreed(true)
  }

  /**
   * Request code 1001; results come back to onPermissionGranted or onPermissionDenied below.
   */
  private fun requestStartupPermissions() {
    requestPermission(1001, arrayOf(PermissionConstants.getReadExternalStoragePermission(),
        PermissionConstants.getWriteExternalStoragePermission(),
        PermissionConstants.getReadPhoneStatePermission()), this)
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  override fun createPresenter(): BasePresenter<*, *>? {
    return null
  }

  /**
   * Reminders that arrived while paused or before first resume are shown now.
   */
  override fun onResume() {
    super.onResume()
    paused = false
    flushPendingEvents()
  }

  override fun onPause() {
    super.onPause()
    paused = true
  }

  fun showSplash() {
    SplashManager.requestSplash(this)
  }

  /**
   * Back on a non-home tab returns to home; on home, two presses within 2000 ms exit. Example: a
   * press at 10000 toasts and stores it; one at 11500 (1500 ms later) exits and kills the process;
   * one at 12500 instead toasts again and restarts the window.
   */
  override fun onBackPressed() {
    if (currentTab != 0) {
      currentTab = 0
      findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(currentTab, false)
    } else {
      val current = System.currentTimeMillis()
      if (current - lastBackPressTime < 2000) {
        super.onBackPressed()
        SystemUtil.killProcess()
      } else {
        toastResId(R.string.entry_press_back_again)
        lastBackPressTime = current
      }
    }
  }

  /**
   * The sticky event is removed so later registrations do not replay it; event.index is passed on
   * as the frame duration in ms (100 when null).
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true) fun onBundleLoaded(event: BottomTabConfig) {
    bundleLoaded = true
    EventBus.getDefault().removeStickyEvent(event)
    loadCheckedIcons(event.tabs, event.index)
    setupCenterIcon(event.centerIcon)
    val navigator = ARouter.getInstance().navigation(IMarketing::class.java)
    navigator.requestCampaigns(this)
    finishLoadingData()
  }

  /**
   * A disabled toggle clears the badge by broadcasting a zero count.
   */
  @Subscribe fun onLoginStateChanged(event: ToggleEvent) {
    if (!event.enabled) {
      EventBus.getDefault().post(CountEvent(0))
    }
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    intent ?.let {
      // Keeps the current tab when the new intent has no "tab" extra; tabViews[currentTab] throws
      // for values outside 0..3.
      currentTab = it.getIntExtra("tab", currentTab)
      findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(currentTab, false)
      tabViews[currentTab].setChecked(true)
    }
  }

  override fun onPageScrollStateChanged(state: Int) {
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
  }

  /**
   * Syncs the tab bar with the shown page, whether selected by tab click, back press or new
   * intent.
   */
  override fun onPageSelected(position: Int) {
    currentTab = position
    tabViews[position].setChecked(true)
    // Every page except home uses the shorter 50 bar and the trolley background; home uses 67.5
    // and the default background.
    val (heightRes, backgroundRes) = if (currentTab != 0) {
      R.dimen.spacing_50 to R.drawable.entry_bundle_tabs_background_trolley
    } else R.dimen.spacing_67_5 to R.drawable.entry_bundle_tabs_background
    applyTabBarStyle(heightRes, backgroundRes)
  }

  /**
   * All count changes funnel through here, so text and visibility stay consistent.
   */
  @Subscribe fun onReceiveTrolleyNotify(event: CountEvent) {
    trolleyCount = event.count
    findViewById<TextView>(R.id.tabTrolleyNotify).setText(String.format("%d", trolleyCount))
    updateTrolleyBadge()
  }

  /**
   * Delivered on the main thread but only queued; if the activity is already resumed, the dialog
   * waits for the next onResume.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)fun onRemindUpdate(event: PositionEvent) {
    addPendingEvent(event)
  }

  @Subscribe fun onTrolleyLoaded(event: TrolleyResultItem) {
    // A missing result counts as 0; the count is rebroadcast so onReceiveTrolleyNotify updates the
    // badge.
    trolleyCount = event.result?.cartNum ?: 0
    EventBus.getDefault().post(CountEvent(trolleyCount))
  }

  @Subscribe fun onTrolleyVisibilityChanged(event: BooleanItem) {
    trolleyVisible = event.value
    updateTrolleyBadge()
  }

  @Subscribe fun onUpdateTrolleyNofity(event: ScrollEvent) {
    // Posts to the cart-count URL; on success a CountEvent carries the number (0 if absent), and
    // on error the badge is left as it was.
    SimpleRequest.Builder<TrolleyNumber>(this, TrolleyNumber::class.java).setUrl(
        EntryUrls.getCartNumUrl()).setCallback(object : ResponseCallback<TrolleyNumber> {
      override fun onSuccess(response: SimpleResult<TrolleyNumber>) {
        EventBus.getDefault().post(CountEvent(response.data?.number ?: 0))
      }

      override fun onError(error: HttpError) {
      }
    }).buildPost()
  }

  /**
   * Maps each tab view id to its page index and reports a statistics label for it; ids not matched
   * are ignored.
   */
  inner class TabSelectListener : CheckedTabView.OnCheckedListener {
    override fun onTabSelected(i: Int) {
      if (i == R.id.tabHome) {
        currentTab = 0
        findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(currentTab, false)
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this@BundleActivity, "main_tab_home")
      } else if (i == R.id.tabCategory) {
        currentTab = 1
        findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(currentTab, false)
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this@BundleActivity, "main_tab_category")
      } else if (i == R.id.tabTrolley) {
        // When logged out, the current tab is re-checked so the trolley tab does not stay
        // selected, and the switch to page 2 is handed to ActionChain.execute as a block.
        if (!AccountStorage.isLoggedIn()){
          this@BundleActivity.tabViews[this@BundleActivity.currentTab].setChecked(true)
          ActionChain.execute(this@BundleActivity, { this@BundleActivity.currentTab = 2
            this@BundleActivity.tabViews[this@BundleActivity.currentTab].setChecked(true)
            this@BundleActivity.findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(this@BundleActivity.currentTab, false)
            ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this@BundleActivity, "main_tab_cart")
          })
          // Returning here stops the immediate switch below from running for logged-out users.
          return
        }
        currentTab = 2
        findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(currentTab, false)
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this@BundleActivity, "main_tab_cart")
      } else if (i == R.id.tabMine) {
        currentTab = 3
        findViewById<NoPagingViewPager>(R.id.bundleViewPager).setCurrentItem(currentTab, false)
        ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this@BundleActivity, "main_tab_personal")
      }
    }
  }

  private fun updateTrolleyBadge() {
    val notify = findViewById<TextView>(R.id.tabTrolleyNotify)
    // The badge is shown only for a positive count; zero or negative hides it.
    notify.visibility = if (trolleyCount > 0) View.VISIBLE else View.GONE
  }

  private fun applyTabBarStyle(heightRes: Int, backgroundRes: Int) {
    // Comparing cached resource ids skips a relayout when the style already matches.
    if (tabBarHeightRes != heightRes) {
      tabBarHeightRes = heightRes
      var params = findViewById<RelativeLayout>(R.id.bundleTabsBar).layoutParams
      params.height = resources.getDimensionPixelSize(heightRes)
      findViewById<RelativeLayout>(R.id.bundleTabsBar).layoutParams = params
    }
    if (tabBarBackgroundRes != backgroundRes) {
      tabBarBackgroundRes = backgroundRes
      findViewById<RelativeLayout>(R.id.bundleTabsBar).setBackgroundResource(backgroundRes)
      // Padding is reset after the background because setting a drawable background can apply that
      // drawable's padding.
      findViewById<RelativeLayout>(R.id.bundleTabsBar).setPadding(0, 0, 0, 0)
    }
  }

  /**
   * Loads the normal icon from url, then sets the checked icon from iconFrames: several frames
   * become a one-shot animation with duration ms per frame, one frame is drawn as is, and none
   * leaves the checked image untouched.
   */
  private fun loadTabIcon(position: Int, url: String, duration: Int) {
    // Positions without a tab view are skipped.
    tabViews.getOrNull(position)?.let{
      Glide.with(this).load(url).override(iconSize).diskCacheStrategy(DiskCacheStrategy.DATA)
          .placeholder(normalIcons[position]).error(normalIcons[position]).dontAnimate().into(it.getNormalImageView())

      val frames = iconFrames.get(position)
      if (frames.isNullOrEmpty()) return

      if (frames.size > 1) {
        val animationDrawable = AnimationDrawable()
        animationDrawable.isOneShot = true // 只执行一次
        for (frame in frames) {
          animationDrawable.addFrame(frame, duration)
        }
        it.getCheckedImageView().setImageDrawable(animationDrawable)
        return
      }

      Glide.with(this).load(frames.first()).override(iconSize).placeholder(checkedIcons[position])
          .error(checkedIcons[position]).dontAnimate().into(it.getCheckedImageView())
    }
  }

  /**
   * Applies only when the config has exactly one entry per tab (four); a null list or any other
   * size leaves the bundled icons in place.
   */
  private fun loadCheckedIcons(tabIcons: List<BottomTabIcon>?, duration: Int?) {
    tabIcons ?: return
    if (tabIcons.size != tabViews.size) return

    tabIcons.forEachIndexed { index: Int, tabIcon: BottomTabIcon ->

      var frames = iconFrames.get(index)
      // Creates the frame list for this tab only when it is absent or empty.
      if(frames.isNullOrEmpty()) iconFrames[index] = ArrayList()

      // Slots indexed by frame keep the frames in URL order however downloads finish.
      val loaded = arrayOfNulls<Drawable>(tabIcon.checked.size)
      tabIcon.checked.forEachIndexed { frameIndex, url ->
        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).override(iconSize).into(
            object : CustomTarget<Drawable>() {

              override fun onLoadCleared(placeholder: Drawable?) {
              }

              override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                loaded[frameIndex] = resource
                // Waits until every frame has arrived. Example: with 3 URLs finishing as 2, 0, 1,
                // only the third callback passes and appends all 3 frames, so the size check
                // matches and the icon is applied.
                if (!loaded.all { it != null }) return
                val total = iconFrames.get(index)
                total?.addAll(loaded.filterNotNull())
                if (total != null && total.size == tabIcon.checked.size) {
                  loadTabIcon(index, tabIcon.normal, duration ?: 100)
                }
              }
            })
      }
    }
  }

  /**
   * A null icon leaves the center view with no click handler and no image.
   */
  private fun setupCenterIcon(icon: BottomTabCenterIcon?) {
    if (icon != null) {
      var centerIconTag: Int = R.id.tabCenter
      findViewById<ImageView>(centerIconTag).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          val now = System.currentTimeMillis()
          // Clicks on the same view within 800 ms are ignored unless the view is Checkable.
          // Example: clicks at 1000 and 1500 differ by 500, so the second is dropped.
          if (now - ClickUtil.getLastClickTime(v) > 800 || v is Checkable) {
            ClickUtil.setLastClickTime(v, now)
            var v = v as ImageView

            ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(this@BundleActivity, "main_tab_ad")
            val navigator = ARouter.getInstance().navigation(IRedirect::class.java)
            navigator.navigate(this@BundleActivity, icon.url)
          }
        }
      }
      )

      // Falls back to the launcher icon if the download fails.
      Glide.with(this).load(icon.icon).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.mipmap.ic_launcher).dontAnimate()
          .into(findViewById<ImageView>(centerIconTag))

    }
  }

  /**
   * Adds and flushes lock the list itself so a flush never sees a half-updated queue.
   */
  private fun addPendingEvent(event: Any) {
    synchronized(pendingEvents) {
      pendingEvents += event
    }
  }

  private fun flushPendingEvents() {
    synchronized(pendingEvents) {
      // Each queued PositionEvent opens the update dialog for its position; other types are
      // discarded by the clear.
      pendingEvents.forEach {
        when (it) {
          is PositionEvent -> UpdateAppManager.instance.showDialog(it.position)
        }
      }
      pendingEvents.clear()
    }
  }

  /**
   * The order of addFragment calls fixes page indexes 0..3 and must match tabViews, the icon
   * arrays and TabSelectListener.
   */
  private fun setupViewPager() {
    adapter = BundlePagerAdapter(this, supportFragmentManager)
    adapter.addFragment(HomeFragment::class.java.name)
    adapter.addFragment(CategoryFragment::class.java.name)
    adapter.addFragment(
        TrolleyFragment::class.java.name, Bundle().apply { putInt("from", 0) }
    )
    adapter.addFragment(MineFragment::class.java.name)

    findViewById<NoPagingViewPager>(R.id.bundleViewPager).adapter = adapter
    // With four pages, a limit of 4 keeps every fragment alive when switching tabs.
    findViewById<NoPagingViewPager>(R.id.bundleViewPager).offscreenPageLimit = 4
    findViewById<NoPagingViewPager>(R.id.bundleViewPager).addOnPageChangeListener(this)

    tabViews.add(findViewById<CheckedTabView>(R.id.tabHome))
    tabViews.add(findViewById<CheckedTabView>(R.id.tabCategory))
    tabViews.add(findViewById<CheckedTabView>(R.id.tabTrolley))
    tabViews.add(findViewById<CheckedTabView>(R.id.tabMine))
    tabViews.forEach {
      // Each tab gets the full tab list plus the shared listener that turns selections into page
      // changes.
      it.setSiblings(tabViews)
      it.setOnCheckedListener(tabSelectListener)
    }
  }

  /**
   * Called when the startup permissions are granted: loads device info, checks for updates and
   * requests the address database version.
   */
  override fun onPermissionGranted(requestCode: Int, perms: Array<String>) {
    AppInfo.loadDeviceInfo()
    UpdateAppManager.instance.checkUpdate()
    AddressDbUpdater(this, false).requestDbVersion()
  }

  override fun onPermissionDenied(requestCode: Int, permanentlyDenied: Boolean,
      perms: Array<String>) {
    // Device info and common params can still be refreshed when the phone-state permission was not
    // among those denied.
    if (!perms.contains(PermissionConstants.getReadPhoneStatePermission())) {
      AppInfo.loadDeviceInfo()
      CommonParams.refresh()?.putMid()
    }

    // Only a permanent denial opens the settings prompt; granting there refreshes device info, and
    // declining shows a toast.
    if (permanentlyDenied) {
      requestPermissionWithTip("为保证APP功能正常使用，请打开文件读写权限和电话权限", object : PermissionRequester.PermissionSettingsCallback {
        override fun onPermissionGranted() {
          AppInfo.loadDeviceInfo()
          CommonParams.refresh()?.putMid()
        }

        override fun onPermissionDenied() {
          "为保证APP功能正常使用，请在设置->应用管理->示例应用->权限中允许相关权限".toastShort()
        }
      })
    }
  }
}
