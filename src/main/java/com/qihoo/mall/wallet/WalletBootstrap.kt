/*
 * Connects the wallet plugin to this app's stored account, login service and share service by
 * handing it one anonymous QPWalletCallback at start-up. When the plugin asks for account data, it
 * is read from AccountStorage at that moment. Login requests go to the ILogin service that ARouter
 * resolves, and the outcome is sent both to the plugin's LoginListener and back to
 * ILogin.afterLogin. A share request is turned from the plugin's ShareInfo into a JSON parameter
 * object, its result callback is registered with WXEntryActivity, and IShare then performs the
 * share.
 */
package com.qihoo.mall.wallet

import android.app.Activity
import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.share.WXEntryActivity
import com.qihoo.credit.share.PlatformType
import com.qihoo.credit.share.ShareInfo
import com.qihoo.credit.share.ShareResultCallBack
import com.qihoo.mall.common.event.RefreshEvent
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.iService.IShare
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.wallet.QPAccountInfo
import com.qihoo.wallet.QPWalletCallback
import com.qihoo.wallet.QihooPayWalletPlugin
import com.qihoo.wallet.plugin.ActivityFragment
import com.qihoo360.accounts.api.auth.model.UserTokenInfo
import com.qihoo360.accounts.ui.base.AppViewActivity
import com.qihoo360.accounts.ui.base.IAccountListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object WalletBootstrap {

    @JvmStatic
    fun initWallet(application: Application) {
        QihooPayWalletPlugin.init(application, true,
            object : QPWalletCallback {
                override fun startSpecificActivity(
                    activity: Activity?, url: String?) {

                }

                // Returns null when no account is stored; otherwise the stored mQID, mT and mQ are
                // passed to QPAccountInfo in that order.
                override fun getAccountInfo(activity: Context): QPAccountInfo? {
                    val account = AccountStorage.getAccount()
                    if (account != null) {
                        return QPAccountInfo(account.mQID, account.mT,
                            account.mQ, "")
                    }
                    return null
                }

                override fun startLoginActivity(
                    activity: Activity,
                    listener: QihooPayWalletPlugin.LoginListener?
                ) {
                    ARouter.getInstance()
                        .navigation(ILogin::class.java)
                        .login(activity, object: IAccountListener {
                            // onFailed fires for every login error, and only the op == -1 with sub
                            // == -1 case also posts a RefreshEvent on the default EventBus.
                            override fun handleLoginError(op: Int, sub: Int, errorMessage: String?): Boolean {
                                listener?.onFailed()
                                if (op == -1 && sub == -1) {
                                    EventBus.getDefault().post(RefreshEvent())
                                }
                                return false
                            }

                            // The plugin listener gets qid, q and t before ILogin.afterLogin
                            // receives the converted account, and every handler in this listener
                            // returns false.
                            override fun handleLoginSuccess(activity: AppViewActivity, info: UserTokenInfo): Boolean {
                                listener?.onSuccess(info.qid, info.q, info.t)
                                ARouter.getInstance()
                                    .navigation(ILogin::class.java)
                                    .afterLogin(info.toQihooAccount())
                                return false
                            }

                            // Register errors are not forwarded, so in this case the plugin's
                            // LoginListener gets neither onSuccess nor onFailed.
                            override fun handleRegisterError(op: Int, sub: Int, errorMessage: String?): Boolean {
                                return false
                            }

                            // A successful registration is treated exactly like a successful
                            // login.
                            override fun handleRegisterSuccess(activity: AppViewActivity, info: UserTokenInfo): Boolean {
                                listener?.onSuccess(info.qid, info.q, info.t)
                                ARouter.getInstance()
                                    .navigation(ILogin::class.java)
                                    .afterLogin(info.toQihooAccount())
                                return false
                            }

                        })

                }

                // This overload takes no listener and only passes the fragment and request code on
                // to ILogin.startLoginForResult.
                override fun startLoginActivity(fragment: ActivityFragment, requestCode: Int) {
                    ARouter.getInstance()
                        .navigation(ILogin::class.java)
                        .startLoginForResult(fragment, requestCode)
                }

                // Both location getters return null, so the plugin never gets coordinates from the
                // app.
                override fun getLocationLatitude(): String? {
                    return null
                }

                override fun getLocationLongitude(): String? {
                    return null
                }

                override fun share(
                    activity: Activity?,
                    info: ShareInfo?,
                    back: ShareResultCallBack?
                ): Boolean {
                    // A null info returns true and a null activity returns false, and both exit
                    // before any callback is registered or share is started.
                    info?:let{
                        return true
                    }
                    activity?:let {
                        return false
                    }
                    val params = JSONObject()
                    params.put("share_title", info.title)
                    params.put("share_text", info.desc)
                    params.put("share_url", info.webUrl)
                    // share_type is stored as a string and share_to as an integer. For example,
                    // PlatformType.PYQ gives share_type "4" and share_to 2, and any platform other
                    // than DEF, WX or PYQ returns false before WXEntryActivity is configured.
                    when (info.platform) {
                        PlatformType.DEF -> params.put("share_type", "0")
                        PlatformType.WX -> {
                            params.put("share_type", "4")
                            params.put("share_to", 1) //微信聊天
                        }
                        PlatformType.PYQ -> {
                            params.put("share_type", "4")
                            params.put("share_to", 2)
                        }
                        else -> return false
                    }

                    // A type other than text, image or h5 leaves share_with unset, but the share
                    // still goes ahead.
                    when (info.type) {
                        "text" -> params.put("share_with", 1)
                        "image" -> {
                                // The same local image path is used as both the shared image and
                                // its thumbnail.
                                params.put("share_with", 3)
                            params.put("share_image", info.shareImgPath)
                                params.put("share_thumb", info.shareImgPath)
                            }
                        "h5" -> {
                            params.put("share_with", 2)
                            params.put("share_thumb", info.thumb)
                        }
                    }
                    //创建微信回调，并记录需要通知回调的分享渠道标识
                    WXEntryActivity.configure(back, info.platform)
                    // WXEntryActivity.configure has already stored back and the platform by the
                    // time IShare is invoked.
                    val iShare = ARouter.getInstance().navigation(IShare::class.java)
                    iShare.share(activity, params)

                    // Returns true once the share is handed to IShare, whatever its later outcome.
                    return true
                }
            })
    }
}
