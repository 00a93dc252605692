/*
 * Gates router navigation on login. Routes flagged with extra 1 go on only when an account is
 * logged in; otherwise the login screen is started from the context saved in init, and navigation
 * is interrupted.
 */
package com.qihoo.mall.login.interceptor

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.login.LoginActivity

class LoginInterceptor : IInterceptor {
    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        if (postcard == null) {
            return
        }
        // Only a postcard whose extra equals 1 is checked against the stored login state; any
        // other value, such as 0, goes straight to onContinue.
        context?.let { context ->
            if (postcard.extra == 1) {
                // When logged out, only LoginActivity opens; the requested route is
                // interrupted here.
                if (!AccountStorage.instance.isLoggedIn()) {
                    // login
                    LoginActivity.start(context)
                    callback?.onInterrupt(IllegalStateException("Login required"))
                } else {
                    callback?.onContinue(postcard)
                }
            } else {
                callback?.onContinue(postcard)
            }
        }
    }
}
