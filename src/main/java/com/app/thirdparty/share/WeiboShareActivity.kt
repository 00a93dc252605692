/*
 * Short-lived activity that shares a Weibo message passed in its intent and then closes. onCreate
 * rebuilds the message from the "key.message" bundle, registers the share handler and starts the
 * share when the Weibo client is installed. The outcome comes back in onActivityResult, where the
 * handler reports it to ShareCallback and the activity finishes.
 */
package com.app.thirdparty.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.qihoo.frame.utils.toast.toastShort
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler

/**
 * @description: 微博分享页面
 */
class WeiboShareActivity : Activity() {

    private var shareHandler: WbShareHandler? = null

    private var shareMessage: WeiboMultiMessage? = null

    //组装分享消息
    private fun parseMessage() {
        // Any exception while reading or converting the bundle is printed and swallowed. onCreate
        // then only checks whether shareMessage was assigned.
        try {
            val bundle = intent.getBundleExtra("key.message")
            shareMessage = WeiboMultiMessage()
            shareMessage!!.toObject(bundle)
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The non-null assertion depends on onCreate having created shareHandler before the share
        // started. The activity finishes once the result is handed over.
        shareHandler!!.doResultIntent(data, ShareCallback())
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseMessage()
        if (shareMessage == null) {
            finish()
            return
        }
        // registerApp runs before shareMessage, and the activity stays open after starting the
        // share so that it can receive the result.
        shareHandler = WbShareHandler(this)
        shareHandler!!.registerApp()
        //判断是否安装新浪微博
        if (WbSdk.isWbInstall(this)) {
            shareHandler!!.shareMessage(shareMessage, true)
        } else {
            toastShort("微博客户端不支持分享或微博客户端未安装或微博客户端是非官方版本")
            finish()
        }
    }

    /**
     * Each outcome is only shown as a short toast, and no result is returned to whoever started
     * this activity.
     */
    class ShareCallback: WbShareCallback {
        override fun onWbShareCancel() {
            toastShort("取消分享")
        }

        override fun onWbShareFail() {
            toastShort("分享失败")
        }

        override fun onWbShareSuccess() {
            toastShort("分享成功")
        }

    }


    companion object{

    }
}
