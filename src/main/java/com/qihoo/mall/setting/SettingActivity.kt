/*
 * Drives the settings screen. Once the page is ready it registers for EventBus events, binds click
 * handlers and two preference switches, shows the rows that need a login, and measures the cache
 * size on a background thread. Clicks go through onClick to navigation, a permission-gated update
 * check, cache clearing, and the logout or close-account dialogs. Two atomic fields hold the cache
 * figure; the measuring task, its UI callback and clearCache all share them.
 */
package com.qihoo.mall.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.file.FileUtils2
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.frame.utils.util.PackageUtils
import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.common.event.TabEvent
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.permission.PermissionConstants
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.common.storage.MallSettingStorage
import com.qihoo.mall.common.storage.dao.LocationDao
import com.qihoo.mall.common.ui.dialog.CommonDialog
import com.qihoo.mall.uikit.widget.SwitchButton
import com.qihoo.mall.update.UpdateAppManager
import com.qihoo360.accounts.ui.AddAccountsUtils
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : CommonActivity(), View.OnClickListener {

    /**
     * Created in init and returned by createPresenter, so the base class always gets this
     * instance.
     */
    private var presenter: SettingPresenter

    /**
     * Set to true on the UI thread once a measurement finishes, and never reset here; clearCache
     * does nothing while it is false.
     */
    private val cacheComputed = AtomicBoolean(false)
    /**
     * Written by the background task and read or zeroed on the UI thread, hence the atomic type.
     */
    private val cacheSizeBytes = AtomicLong()


    init {
        presenter = SettingPresenter(this)
    }

    override fun getLayoutResId(): Int = R.layout.setting_activity

    /**
     * Pairs with the registration in onPageReady; each register needs one unregister, or the
     * subscriber methods keep receiving events.
     */
    override fun unregisterBus() {
        // 注销EventBus
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): BasePresenter<SettingActivity, SettingModule> {
        return presenter
    }

    override fun initialize() {

    }

    /**
     * Subscribers are registered here rather than in initialize, so TabEvent and ToggleEvent posts
     * sent before the page is ready are not delivered to this activity.
     */
    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        // 注册EventBus
        EventBus.getDefault().register(this)
        refreshActionBar()
        refreshLogoutVisibility()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The account counts as closed only when the web page returns result code 1. The two
        // checks are independent, not else-if.
        if (requestCode == RC_CLOSE_ACCOUNT && resultCode == 1) {
            onCloseAccountSuccess()
        }
        // 手动查看是否升级，授权文件读写权限才安装应用
        if (requestCode == PermissionConstants.storageRequestCode && resultCode != Activity.RESULT_OK) {
            toastShort("授权失败，无法安装应用")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtAbout -> ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, AboutUrls.getAboutUs())
            R.id.txtHelp -> ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, AboutUrls.getUsage())
            R.id.txtAgreement -> ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, AboutUrls.getAgreement())
            R.id.txtPrivacy -> ARouter.getInstance().navigation(IRedirect::class.java).navigate(this, AboutUrls.getRelief())
            R.id.txtCloseAccount -> {
                showCloseAccountDialog()
            }
            R.id.rltUpdate -> checkUpdate()
            R.id.rltCleanCache -> clearCache()
            R.id.tvLogout -> showLogoutDialog()
            else -> {
            }
        }
    }

    private fun refreshActionBar() {
        setActionBarTitle("设置")
        setActionBarIconRes(R.drawable.action_bar_back)
        ClickUtil.setSingleClickListener(findViewById<TextView>(R.id.txtAbout), this)
        ClickUtil.setSingleClickListener(findViewById<TextView>(R.id.txtHelp), this)
        ClickUtil.setSingleClickListener(findViewById<TextView>(R.id.txtAgreement), this)
        ClickUtil.setSingleClickListener(findViewById<TextView>(R.id.txtPrivacy), this)
        ClickUtil.setSingleClickListener(findViewById<TextView>(R.id.txtCloseAccount), this)
        ClickUtil.setSingleClickListener(findViewById<RelativeLayout>(R.id.rltUpdate), this)
        findViewById<TextView>(R.id.txtVersion).text = getString(R.string.setting_version, PackageUtils.getVersionName(this))
        ClickUtil.setSingleClickListener(findViewById<RelativeLayout>(R.id.rltCleanCache), this)
        ClickUtil.setSingleClickListener(findViewById<TextView>(R.id.tvLogout), this)
        //接收下单消息
        val pushStatus = MallSettingStorage.INSTANCE.getBoolean("pushState", true)
        findViewById<SwitchButton>(R.id.switchReceivePush).setChecked(pushStatus)
        // The listener is attached after the stored value is applied, so restoring the saved state
        // bypasses this listener.
        findViewById<SwitchButton>(R.id.switchReceivePush).setOnCheckedChangeListener(PushSwitchListener)

        //消息推送
        val sendMessageStatus = MallSettingStorage.INSTANCE.getBoolean("sendMessage", true)
        findViewById<SwitchButton>(R.id.switchSendMessage).setChecked(sendMessageStatus)
        findViewById<SwitchButton>(R.id.switchSendMessage).setOnCheckedChangeListener(SendMessageSwitchListener)

        // Without the "new" extra the tip starts hidden; TabEvent can change it later.
        val update = intent.getBooleanExtra("new",false)
        findViewById<LinearLayout>(R.id.updateVersionTip).visibility = if(update) View.VISIBLE else View.GONE
    }

    /**
     * All three views follow AccountStorage.hasAccount, and the cache is measured again on every
     * call, including after each ToggleEvent.
     */
    private fun refreshLogoutVisibility() {
        val isLogged = AccountStorage.hasAccount()
        findViewById<TextView>(R.id.txtCloseAccount).visibility = if (isLogged) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvLogout).visibility = if (isLogged) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.dividerLayoutLogout).visibility = if (isLogged) View.VISIBLE else View.GONE
        calculateCacheSize()
    }

    private fun calculateCacheSize() {
        findViewById<TextView>(R.id.txtCacheSize).text = "计算中..."
        ThreadUtils2.runOnBackground(Runnable {
            // Using set rather than add resets the total, so repeated measurements do not pile up.
            cacheSizeBytes.set(CacheDirectories.getDirSize(LocationDao.databaseName))
            // image_manager_disk_cache is Glide's default disk cache folder. For example,
            // 1,048,576 database bytes plus 2,097,152 image bytes gives 3,145,728.
            cacheSizeBytes.addAndGet(FileUtils2.getSize(File(AppContext2.context.cacheDir, "image_manager_disk_cache"), ""))
            ThreadUtils2.runOnUiThread(Runnable {
                cacheComputed.set(true)
                val size = cacheSizeBytes.get()
                // INVISIBLE rather than GONE keeps the arrow's space in the row when there is
                // nothing to clean.
                findViewById<ImageView>(R.id.img_arrow_clean_cache).visibility = if (size > 0) View.VISIBLE else View.INVISIBLE
                findViewById<TextView>(R.id.txtCacheSize).text = String.format("%sM", getCacheSizeMb())
            })
        })
    }

    private fun getCacheSizeMb(): String {
        // Divides bytes by 1024 twice to get megabytes: 3,145,728 bytes becomes 3.0, which
        // PriceFormatter.formatFloat formats before the "M" suffix is added.
        val sizeKb = cacheSizeBytes.get() / 1024f / 1024f
        return PriceFormatter.formatFloat(sizeKb)
    }

    /**
     * Ignores the request code, so every grant or denial sent here is handled as the storage
     * request.
     */
    private class PermissionCallback internal constructor() : com.qihoo.mall.common.permission.PermissionCallback {

        override fun onPermissionDenied(requestCode: Int, permanentlyDenied: Boolean, perms: Array<String>) {
            toastShort("您拒绝了文件存储权限，无法更新APP，请在设置->应用管理->示例应用->权限中允许相关权限")
        }

        override fun onPermissionGranted(requestCode: Int, perms: Array<String>) {
            // The manual update check starts only after the storage permission is granted.
            UpdateAppManager.instance.checkUpdateManual()
        }
    }

    private fun checkUpdate() {
        // The update check runs only through PermissionCallback, after write-external-storage
        // permission is granted.
        requestPermission(1010, arrayOf(PermissionConstants.writeExternalStoragePermission), PermissionCallback())
    }

    /**
     * MAIN thread mode is needed because the handler touches views and may call finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLogin(event: ToggleEvent) {
        refreshLogoutVisibility()
        // A disabled ToggleEvent closes the screen after the rows are refreshed; an enabled one
        // only refreshes them.
        if (!event.enabled) {
            finish()
        }
    }

    private object PushSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            MallSettingStorage.INSTANCE.putBoolean("pushState", isChecked)
        }
    }

    private object SendMessageSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            MallSettingStorage.INSTANCE.putBoolean("sendMessage", isChecked)
        }
    }

    private fun clearCache() {
        // Does nothing until a measurement has finished with a non-zero total. Zeroing the total
        // turns later clicks into no-ops until the next measurement.
        if (cacheComputed.get() && cacheSizeBytes.get() > 0) {
            cacheSizeBytes.set(0)
            // The label and the toast update at once, before the background deletion has run.
            findViewById<TextView>(R.id.txtCacheSize).text = "0.00M"
            // Runs off the UI thread because Glide's clearDiskCache must be called on a background
            // thread.
            ThreadUtils2.runOnBackground(ClearCacheTask)
            toastShort("清理成功")
        }
    }

    private object ClearCacheTask : Runnable {
        override fun run() {
            // Deletes the database path under the app root directory, the same name that
            // calculateCacheSize measures.
            FileUtils2.deleteByPath(CacheDirectories.getAppRootDir(), LocationDao.databaseName)
            Glide.get(AppContext2.context).clearDiskCache()
        }
    }

    private fun showLogoutDialog() {
        // Only the positive button acts: it asks the login service to log out on the server.
        CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.setting_dialog_title_logout)
                .setMessage(R.string.setting_dialog_message_logout)
                .setPositiveButton(R.string.setting_dialog_positive_logout) { _, _ -> logout() }
                .setNegativeButton(R.string.setting_dialog_negative_logout, LogoutCancelListener)
                .show()
    }

    private fun logout() {
        ARouter.getInstance().navigation(ILogin::class.java).logoutOnServer(this)
    }

    private object LogoutCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    private fun showCloseAccountDialog() {
        // With no stored account, the method returns without showing a dialog.
        val account = AccountStorage.getAccount() ?: return
        CommonDialog.CommonDialogBuilder(this)
                .setTitle(R.string.setting_item_close_account)
                .setMessage(R.string.setting_dialog_message_close_account)
                .setPositiveButton(R.string.setting_dialog_positive_logout) { _, _ ->
                    AddAccountsUtils.toWebPage(this,
                            null,
                            RC_CLOSE_ACCOUNT,
                            getString(R.string.setting_item_close_account),
                            "https://account.example/cancel/wap?client=app&appJumpNotify=1",
                            account.mQID, account.mQ, account.mT)
                }
                .setNegativeButton(R.string.setting_dialog_negative_logout, CloseAccountCancelListener)
                .show()
    }

    private object CloseAccountCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }

    /**
     * Logs out locally through ILogin.logout, not logoutOnServer, then shows a toast and closes
     * the screen.
     */
    private fun onCloseAccountSuccess() {
        ARouter.getInstance().navigation(ILogin::class.java).logout()
        toastResId(R.string.setting_toast_close_account)
        finish()
    }

    companion object {
        private const val RC_CLOSE_ACCOUNT = 1022
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateCheckComplete(ev: TabEvent) {
        // Tab 0 hides the update tip; any other tab value shows it.
        findViewById<LinearLayout>(R.id.updateVersionTip).visibility = if(ev.getTab() == 0) View.GONE else View.VISIBLE
    }
}
