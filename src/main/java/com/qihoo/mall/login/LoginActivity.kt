package com.qihoo.mall.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.login.listener.LoginListener

/**
 * What the login gate of the routes opens: it has no screen of its own, it opens the account
 * SDK's login pages (through the ILogin service) and closes.
 */
class LoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().navigation(ILogin::class.java).login(this, LoginListener())
        finish()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
