/*
 * Coordinates the app-update flow. It fetches update info, lets an UpdateStrategy decide what to
 * do, shows an update dialog on the top activity, and binds DownloadService to download the
 * package. updateInfo is filled by requestUpdate and must be set before bindService or showDialog
 * can proceed. serviceListener receives every service event and forwards it to the listener most
 * recently supplied by a dialog, so a replacement dialog takes over progress without rebinding.
 */
package com.qihoo.mall.update

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.qihoo.frame.activity.ActivityStack
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.toast.toastResId
import com.qihoo.mall.common.event.PositionEvent
import com.qihoo.mall.common.event.TabEvent
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.update.strategy.DownloadStrategy
import com.qihoo.mall.update.strategy.InstallOrDownloadStrategy
import com.qihoo.mall.update.strategy.UpdateStrategy
import org.greenrobot.eventbus.EventBus
import java.io.File

class UpdateAppManager private constructor() {


    companion object {

        /**
         * Read once, when onlyWifi is initialized at construction, so later changes do not reach
         * the existing instance.
         */
        var isEnabled: Boolean = false
            private set

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UpdateAppManager()
        }

        val shared: UpdateAppManager
            get() = instance
    }

    private var updateInfo: UpdateAppBean? = null
    private var listener: DownloadService.UpdateListener? = null
    private var binder: DownloadService.DownloadBinder? = null
    /**
     * Resolved once, when the singleton is created.
     */
    private var targetPath: String = CacheDirectories.getUpgradeDir()

    private var onlyWifi: Boolean = Companion.isEnabled

    private fun setListener(listener: DownloadService.UpdateListener?) {
        this.listener = null
        this.listener = listener
    }

    //#region 网络请求
    private fun requestUpdate(strategy: UpdateStrategy) {
        strategy.onStart()
        // While a download is running, no request is sent; the strategy is finished, and dialog
        // type 2 is shown unless a dialog is already visible.
        if (DownloadService.isRunning) {
            strategy.onFinish()
            if (!UpdateDialogFragment.isShowing) {
                showDialog(2)
            }
            return
        }
        SimpleRequest.Builder<UpdateAppBean?>(null, UpdateAppBean::class.java)
            .setUrl(UpdateApi.getUpdateUrl())
            .setCallback(object : ResponseCallback<UpdateAppBean?> {

                override fun onError(error: HttpError) {
                    toastResId(R.string.update_toast_check_fail)
                    strategy.onFinish()
                }

                override fun onSuccess(response: SimpleResult<UpdateAppBean?>) {
                    strategy.onFinish()
                    val bean = response.data
                    if (bean != null) {
                        updateInfo = bean
                        updateInfo?.targetPath = targetPath
                        // The status must be a numeric string, because toInt runs before the
                        // status branch.
                        EventBus.getDefault().post(TabEvent(bean.status.toInt()))
                        val status = bean.status
                        // Statuses "1" and "2" hand control to the strategy. Any other status only
                        // toasts for a DownloadStrategy, while a response with no data toasts for
                        // every strategy.
                        if (status == "1" || status == "2") {
                            strategy.execute(this@UpdateAppManager) // 进行更新
                        } else {
                            if (strategy is DownloadStrategy) toastResId(R.string.update_toast_check_noapp)
                            strategy.onMessage("不需要更新")
                        }
                    } else {
                        toastResId(R.string.update_toast_check_noapp)
                        strategy.onMessage("不需要更新")
                    }
                }
            })
            .build()

    }


    private fun sendToBinder(msg: String?) {
        // Before the service connects, binder is null and nothing is sent. A null message falls
        // back to a default text.
        if (null != binder) {
            binder!!.reportError(msg ?: "取消下载")
        }
    }

    private fun shouldSkipDialog(type: Int): Boolean {
        // An empty activity stack gives null here. That case is treated like a
        // non-FragmentActivity: it posts PositionEvent and skips the dialog, so showDialog's
        // last() is reached only when the stack is not empty.
        if (ActivityStack.getActivities().lastOrNull() is FragmentActivity) {
            if (TextUtils.isEmpty(targetPath)) {
                return true
            }
            if (null == updateInfo) {
                return true
            }
        } else {
            EventBus.getDefault().post(PositionEvent(type))
            return true
        }
        return false
    }

    fun bindService() {
        if (null == updateInfo) {
            // Callers must have a successful update response before binding.
            throw NullPointerException("更新信息不能为空")
        }
        // A running download is never restarted.
        if (DownloadService.isRunning) {
            return
        }
        DownloadService.bindDownloadService(AppContext2.context, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
                // The cast relies on the service returning its own DownloadBinder from onBind.
                binder = iBinder as DownloadService.DownloadBinder
                // Connection happens asynchronously, so updateInfo must still be non-null when
                // this runs.
                binder?.startUpdate(updateInfo!!, serviceListener)
            }

            override fun onServiceDisconnected(name: ComponentName) {

            }
        })
    }

    fun showDialog(type: Int) {

        if (shouldSkipDialog(type)) return
        val activity = ActivityStack.getActivities().last()
        if (!activity.isFinishing) {
            // shouldSkipDialog already confirmed that the top activity is a FragmentActivity.
            val manager = (activity as FragmentActivity).supportFragmentManager
            val ft = manager.beginTransaction()
            val prev = manager.findFragmentByTag("update_dialog")
            // A visible dialog is left alone. One that is added but not showing is removed in the
            // same transaction as the new one is added.
            if (null != prev && prev.isAdded) {
                if (UpdateDialogFragment.isShowing) {
                    return
                } else {
                    ft.remove(prev)
                }
            }
            val bundle = Bundle()
            // prepareUpdateInfo first copies the current targetPath and onlyWifi onto updateInfo.
            bundle.putSerializable("update_dialog_values", prepareUpdateInfo())
            bundle.putInt("update_dialog_type", type)
            val fragment = UpdateDialogFragment.newInstance(bundle).setCallback(this)
            // The new dialog's listener replaces the previous one, so service events go to this
            // dialog from now on.
            setListener(fragment.getDownloadListener())
            ft.add(fragment, "update_dialog")
            // commitAllowingStateLoss lets the commit succeed even after the activity has saved
            // its state, at the cost of the change possibly not surviving a restore.
            ft.commitAllowingStateLoss()
            ft.show(fragment)
        }
    }

    /**
     * Returns the shared updateInfo instance after updating it in place, not a copy.
     */
    fun prepareUpdateInfo(): UpdateAppBean? {
        if (null != updateInfo) {
            updateInfo!!.targetPath = targetPath
            updateInfo!!.onlyWifi = onlyWifi
        }
        return updateInfo
    }

    //#endregion

    fun checkUpdate() {
        // checkUpdate and checkUpdateManual differ only in the strategy used. The manual one also
        // toasts when the server reports no update.
        requestUpdate(InstallOrDownloadStrategy())
    }

    fun checkUpdateManual() {
        requestUpdate(DownloadStrategy())
    }

    val serviceListener = object : DownloadService.UpdateListener {

        override fun onStart() {
            listener?.onStart()
        }

        override fun onProgress(progress: Int, size: Long) {
            listener?.onProgress(progress, size)
        }

        override fun onSize(size: Long) {
            listener?.onSize(size)
        }

        override fun onFail(msg: String) {
            // reportError makes the service stop; the service also calls stop() itself after
            // onFail and onSuccess.
            sendToBinder("下载失败")
            listener?.onFail(msg)
        }

        override fun onComplete(file: File): Boolean {
            sendToBinder("下载完成")
            listener?.onComplete(file)
            // Dialog type 3 is shown only when no update dialog is visible.
            if (!UpdateDialogFragment.isShowing) {
                showDialog(3)
            }
            // DownloadService ignores this return value.
            return false
        }

        override fun canInstall(file: File): Boolean {
            // Without a dialog listener this returns false, so the service never starts
            // installation by itself.
            return if (null != listener) listener!!.canInstall(file) else false
        }
    }


}
