/*
 * Resolves a jump URL to an action. Blank input fails with ERR_COMMON. http/https links open the
 * "/web/browser" route, going through ActionChain when the link carries needLogin=1. Any other URL
 * has its path turned into a class name in the action package, and that class is created by
 * reflection as an IJump. Every branch posts the close event at some point so that JumpActivity
 * finishes.
 */
@file:JvmName("JumpRouter")

package com.qihoo.mall.web.jump

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.UriUtils
import com.qihoo.mall.common.j.ActionChain
import com.qihoo.mall.common.event.PageParams
import org.greenrobot.eventbus.EventBus

/**
 * The class needs a no-argument constructor and must implement IJump. A missing class, a failed
 * construction or a wrong type all yield null.
 */
fun newJumpAction(path: String?): IJump? {

    return try {
        //按路由名反射创建对应的跳转动作，失败返回 null
        val action = Class.forName("com.qihoo.mall.web.jump.action.$path").newInstance()
        if (action !is IJump) {
            null
        } else {
            action
        }
    } catch (e: Exception) {
        null
    }
}

fun jump(context: Context, url: String, extra: Bundle?): JUMPER {
    val jumpUri = Uri.parse(url)
    // All slashes are removed, not only the leading one. For example, "/goods/detail?id=1" becomes
    // the class name "goodsdetail".
    val routingString = jumpUri.path?.replace("/", "")
    val iJump = newJumpAction(routingString)

    val ret: JUMPER
    if (iJump == null) {
        postClosePageEvent()
        ret = JUMPER.ERR_COMMON
    } else {
        // Interception needs an Activity. This branch reports ERR_SUCCESS right away, and the
        // result of iJump.jump is discarded.
        if (iJump.shouldIntercept() && context is Activity) {
            ActionChain.execute(context,
                target = {
                    if (iJump.isAsync()) postClosePageEvent()
                    iJump.jump(context, url, extra)
                },
                dismissAction = {
                    postClosePageEvent()
                })
            ret = JUMPER.ERR_SUCCESS
        } else {
            //先发送事件关闭中转页面
            if (iJump.isAsync()) {
                postClosePageEvent()
            }
            // For non-async actions no close event is posted here, and the action's own result is
            // returned.
            ret = iJump.jump(context, url, extra)
        }
    }

    return ret
}

fun jumpAndToast(
    context: Context,
    url: String?,
    isToast: Boolean = false,
    bundle: Bundle? = null
): JUMPER {
    return if (url.isNullOrBlank()) {
        postClosePageEvent()
        JUMPER.ERR_COMMON
    } else {
        val formattedUrl = url.trim()
        // Web links are tried first. Only non-http(s) URLs reach the reflection-based jump.
        val ret = if (jumpToWebUrl(context, formattedUrl, bundle)) {
            postClosePageEvent()
            JUMPER.ERR_SUCCESS
        } else {
            jump(context, formattedUrl, bundle)
        }
        if (isToast) {
            // toastErrorToUser ignores its receiver, so ret is simply passed twice.
            ret.toastErrorToUser(ret)
        }
        return ret
    }

}

//通知中转页面关闭
fun postClosePageEvent() {
    // JumpActivity.onEvent compares against this simple name to decide whether to finish.
    EventBus.getDefault().post(PageParams(JumpActivity::class.java.simpleName))
}

fun jumpToWebUrl(
    context: Context?,
    url: String,
    extra: Bundle?
): Boolean {
    //外链跳转走这里
    if (url.startsWith("http://") || url.startsWith("https://")) {
        // With a non-Activity or null context, the browser opens directly even when the link asks
        // for login.
        if (requiresLogin(url) && context is Activity) {
            ActionChain.execute(
                context,
                target = {
                    ARouter.getInstance().build("/web/browser")
                        .withString("url", url)
                        .withBundle("extra", extra)
                        .navigation(context)
                }
            )
        } else {
            ARouter.getInstance().build("/web/browser")
                .withString("url", url)
                .withBundle("extra", extra)
                .navigation(context)

        }

        // The function returns true for every http/https URL, whatever the navigation result.
        return true
    }
    return false
}

private fun requiresLogin(url: String): Boolean {
    val uri = Uri.parse(url)
    // Only a decoded value of exactly "1" counts. A missing or other value means no login is
    // required.
    return UriUtils.getDecodedQueryParam(uri, "needLogin") == "1"
}
