/*
 * Receives login and registration results from the account UI. Both success handlers convert the
 * token info to an account and pass it to the ILogin service found through the router. A login
 * error whose code and subCode are both -1 posts a RefreshEvent. Every handler returns false.
 */
package com.qihoo.mall.login.listener

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.event.RefreshEvent
import com.qihoo.mall.common.iService.ILogin
import com.qihoo360.accounts.api.auth.model.UserTokenInfo
import com.qihoo360.accounts.ui.base.AppViewActivity
import com.qihoo360.accounts.ui.base.IAccountListener
import org.greenrobot.eventbus.EventBus

/**
 * 登录成功回调
 */
class LoginListener : IAccountListener {
    override fun handleLoginSuccess(activity: AppViewActivity, info: UserTokenInfo): Boolean {
        // 保存登录信息
        ARouter.getInstance().navigation(ILogin::class.java).afterLogin(info.toQihooAccount())
        return false
    }

    override fun handleLoginError(code: Int, subCode: Int, message: String?): Boolean {
        // Only the exact pair -1/-1 posts the refresh; any other code combination, and every
        // registration error, is ignored.
        if(code == -1 && subCode == -1) {
            EventBus.getDefault().post(RefreshEvent())
        }
        return false
    }
    override fun handleRegisterSuccess(activity: AppViewActivity, info: UserTokenInfo): Boolean {
        // 保存登录信息
        ARouter.getInstance().navigation(ILogin::class.java).afterLogin(info.toQihooAccount())
        return false
    }

    override fun handleRegisterError(code: Int, subCode: Int, message: String?): Boolean {
        return false
    }
}
