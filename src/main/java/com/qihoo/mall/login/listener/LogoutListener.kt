/*
 * Drives the logout UI and local cleanup. onStart shows a loading dialog for the context, and both
 * onSuccess and onError dismiss it. Only success runs logout, which clears the stored account and
 * account request params, clears cookies on a background thread, and posts toggle and visibility
 * events.
 */
package com.qihoo.mall.login.listener

import android.content.Context
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.frame.utils.util.ThreadUtils2
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.event.VisibilityEvent
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.ui.dialog2.LoadingDialog
import com.qihoo.mall.login.CookieSyncHelper
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo
import com.qihoo360.accounts.ui.base.LogoutManager
import org.greenrobot.eventbus.EventBus

class LogoutListener(private val context: Context) : LogoutManager.ILogoutListener {
    override fun onSuccess() {
        LoadingDialog.dismissFor(context)
        clearLoginState()
    }

    override fun onError(code: Int, subCode: Int, message: String?, info: RpcResponseInfo?) {
        LoadingDialog.dismissFor(context)
        // On error the local login state is kept; a toast appears only when a message is present.
        message?.let { toastShort(it) }
    }

    override fun onStart() {
        LoadingDialog.showFor(context)
    }

    override fun isForceLogout(): Boolean {
        return false
    }

    private fun clearLoginState() {
        logout()
    }

    companion object {

        /**
         * Can be called without a listener instance. ToggleEvent is posted on the calling thread
         * while VisibilityEvent is posted from the background runnable, so their order is not
         * fixed.
         */
        fun logout() {
            // 清空用户信息
            AccountStorage.instance.clearAccount()
            CommonParams.refresh()?.clearAccountParams()
            ThreadUtils2.runAsync(LogoutRunnable)
            EventBus.getDefault().post(ToggleEvent(false))
        }

        object LogoutRunnable : Runnable {
            override fun run() {
                CookieSyncHelper.clearCookies(AppContext2.context)
                EventBus.getDefault().post(VisibilityEvent(false))
            }
        }
    }}
