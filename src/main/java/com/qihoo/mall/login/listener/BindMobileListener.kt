/*
 * Handles a successful mobile-binding result from the account UI. When token info is present, it
 * shows a short toast and stores the converted account; null info is ignored.
 */
package com.qihoo.mall.login.listener

import com.qihoo.frame.utils.toast.toastShort
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo360.accounts.api.auth.model.UserTokenInfo
import com.qihoo360.accounts.ui.base.AppViewActivity
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback

class BindMobileListener : BindMobileActionCallback {
    override fun bindMobileSuccess(activity: AppViewActivity, info: UserTokenInfo?) {
        info?.let {
            toastShort("绑定成功")
            // 保存登录信息
            AccountStorage.instance.saveAccount(it.toQihooAccount())
        }
    }
}
