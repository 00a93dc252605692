package com.qihoo.mall.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import com.app.thirdparty.login.LoginPrefs
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.event.VisibilityEvent
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.listener.ResultListener2
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.entry.EntryUrls
import com.qihoo.mall.login.listener.BindMobileListener
import com.qihoo.mall.login.listener.LoginListener
import com.qihoo.mall.login.listener.LogoutListener
import com.qihoo.socialize.quick.base.QucQuickCloudCheck
import com.qihoo.socialize.quick.ct.CtPreLogin
import com.qihoo.socialize.quick.login.CMLoginHelper
import com.qihoo.socialize.quick.res.CuMaskMobileFetcher
import com.qihoo.wallet.plugin.ActivityFragment
import com.qihoo360.accounts.QihooAccount
import com.qihoo360.accounts.api.auth.p.ClientAuthKey
import com.qihoo360.accounts.api.auth.p.UserCenterRpc
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper
import com.qihoo360.accounts.ui.base.IAccountListener
import com.qihoo360.accounts.ui.base.LogoutManager
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The ILogin service (/login/uc): opens the account SDK's login pages, keeps the account they
 * return (AccountStorage, the request params, the web view's cookies) and logs out.
 */
class LoginImpl : ILogin {

    override fun init(context: Context?) {
    }

    /** Brings the stored account (or its absence) into the request params and the web view's cookies. */
    override fun syncAccount(context: Context) {
        CommonParams.refresh()
        val account = AccountStorage.getAccount()
        if (account != null) {
            CookieSyncHelper.syncCookies(context, account)
        } else {
            CookieSyncHelper.clearCookies(context)
        }
    }

    /** Keeps the account; with result, the app hears that the user is now logged in. */
    override fun afterLogin(qihooAccount: QihooAccount?, result: Boolean) {
        if (qihooAccount == null) {
            return
        }
        AccountStorage.saveAccount(qihooAccount)
        CommonParams.refresh()
        CookieSyncHelper.syncCookies(AppContext2.context, qihooAccount)
        if (result) {
            EventBus.getDefault().post(ToggleEvent(true))
            EventBus.getDefault().post(VisibilityEvent(true))
        }
    }

    /**
     * Opens the login pages; without a listener of the caller's, LoginListener keeps the account.
     * The account server says first which carrier one-tap logins to offer (quickLogin).
     */
    override fun login(activity: Activity, iAccountListener: IAccountListener?) {
        val listener = iAccountListener ?: LoginListener()
        QucQuickCloudCheck.check(activity, object : QucQuickCloudCheck.QuickCheckListener {
            override fun onNoLoginType() = quickLogin(activity, listener, emptyList())

            override fun onLoginTypes(types: HashSet<QucQuickCloudCheck.Type>) = quickLogin(activity, listener,
                listOf(QucQuickCloudCheck.Type.CMLogin, QucQuickCloudCheck.Type.CTLogin, QucQuickCloudCheck.Type.CULogin)
                    .filter { it in types })

            override fun onFailure(errNo: Int, subErrno: Int, errMsg: String?) = onNoLoginType()
        })
    }

    /**
     * The first of the offered carriers whose SDK gives the SIM's masked number opens its one-tap page
     * with it; when none does, the account/password page opens.
     */
    private fun quickLogin(activity: Activity, listener: IAccountListener, types: List<QucQuickCloudCheck.Type>) {
        val next = { quickLogin(activity, listener, types.drop(1)) }
        val open = { page: String, phone: String ->
            activity.startActivity(loginIntent(activity, listener, page).putExtra(UMC_PHONE_NUMBER, phone))
        }
        when (types.firstOrNull()) {
            null -> activity.startActivity(loginIntent(activity, listener))
            QucQuickCloudCheck.Type.CMLogin -> CMLoginHelper.checkAndLogin(activity, LoginSdkInitializer.CM_APP_ID,
                LoginSdkInitializer.CM_APP_KEY) { success, phone, _ -> if (success) open(CM_PAGE, phone) else next() }
            QucQuickCloudCheck.Type.CTLogin -> CtPreLogin.preLogin(activity, LoginSdkInitializer.CT_APP_ID,
                LoginSdkInitializer.CT_APP_KEY) { success, phone, _ -> if (success) open(CT_PAGE, phone) else next() }
            QucQuickCloudCheck.Type.CULogin -> CuMaskMobileFetcher.fetchMaskedMobile(activity,
                LoginSdkInitializer.CU_CLIENT_SECRET, LoginSdkInitializer.CU_CLIENT_ID) { success, phone, _ ->
                if (success) open(CU_PAGE, phone) else next()
            }
        }
    }

    /** The settings' logout: the account server logs the account out, then LogoutListener clears it here. */
    override fun logoutOnServer(context: Context) {
        val account = AccountStorage.getAccount() ?: return
        LogoutManager(context, LogoutListener(context)).logout(account)
    }

    /** Clears the account here alone (the account server has already closed it). */
    override fun logout() {
        LogoutListener.logout()
    }

    /** Sends the new head picture (UserIntf.modifyUserHeadShot) and keeps its address in the account. */
    override fun uploadAvatar(context: Context, file: File, resultListener2: ResultListener2<QihooAccount>) {
        val account = AccountStorage.getAccount()
        if (account == null) {
            resultListener2.onFailure(-1, null)
            return
        }
        val rpc = UserCenterRpc(context, ClientAuthKey.getInstance(), "UserIntf.modifyUserHeadShot")
                .params("head_pic", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                .cookie(account.mQ, account.mT)
        object : AsyncStringPostRequestWrapper(context, rpc) {
            override fun dataArrival(data: String) {
                val info = RpcResponseInfo()
                if (!info.from(data) || info.errno != 0) {
                    resultListener2.onFailure(info.errno, info.errmsg)
                    return
                }
                val accountData = Bundle(account.accountData ?: Bundle())
                accountData.putString(QihooAccount.KEY_AVATORURL, info.jsonObject.optString("head_pic"))
                val updated = QihooAccount(account.account, account.mQID, account.mQ, account.mT, false, accountData)
                AccountStorage.saveAccount(updated)
                resultListener2.onSuccess(updated)
            }

            override fun exceptionCaught(e: Exception) {
                resultListener2.onFailure(-1, e.message)
            }
        }.execute()
    }

    override fun startLoginForResult(activityFragment: ActivityFragment, i: Int) {
        activityFragment.startActivityForResult(loginIntent(AppContext2.context, LoginListener()), i)
    }

    /** A logged-out user gets the login pages; a logged-in one has nothing to log in to. */
    override fun openAccountCenter(context: Context) {
        if (AccountStorage.isLoggedIn()) {
            return
        }
        val intent = loginIntent(context, LoginListener())
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** The login pages' host, first page the account/password login (or another), with the app's login settings and its agreement and privacy pages. */
    private fun loginIntent(context: Context, listener: IAccountListener, firstPage: String = "qihoo_account_login_view"): Intent {
        val args = LoginPrefs.buildLoginParams(context).firstPage(firstPage)
            .setLicenseAndPrivacyUrl(EntryUrls.agreementUrl, EntryUrls.reliefUrl).build()
        args.putSerializable("qihoo_account_callback_listener", listener)
        args.putSerializable("qihoo_account_bind_mobile_callback", BindMobileListener())
        return Intent(context, LoginPageActivityTools.getLoginPageActivity(LoginPrefs.isFullScreen(context))).putExtras(args)
    }

    private companion object {
        const val CM_PAGE = "qihoo_account_umc_cm_login_view"
        const val CT_PAGE = "qihoo_account_umc_ct_login_view"
        const val CU_PAGE = "qihoo_account_umc_cu_login_view"
        const val UMC_PHONE_NUMBER = "qihoo_account_umc_login_phone_number"
    }
}
