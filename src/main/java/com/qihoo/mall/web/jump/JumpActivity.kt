/*
 * Works as a relay activity. It pulls a jump URL from its intent, drops absolute web links that
 * UrlHelper does not trust, and sends the user to the splash route while the agreement is
 * unaccepted. Otherwise it hands the URL to jumpAndToast. It stays registered on EventBus and
 * finishes when a PageParams event carrying its simple class name arrives, which
 * postClosePageEvent sends from the routing code.
 */
package com.qihoo.mall.web.jump

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.event.PageParams
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.web.link.UrlHelper
import com.qihoo.manufacturer.PushMessageModel
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class JumpActivity : Activity() {
    companion object {
        /**
         * The same key names the intent extra, the string handed to the splash route, and the
         * field looked up inside push jumpData objects.
         */
        const val KEY_JUMP_URL = "jump"

        /**
         * 启动本页面跳转到目标页面
         *
         * @param context 启动page的上下文
         * @param jumpUrl 跳转的目标页面的路由
         */
        @JvmStatic
        fun getIntent(context: Context, jumpUrl: String?): Intent {
            val intent = Intent(context, JumpActivity::class.java)
            intent.putExtra(KEY_JUMP_URL, jumpUrl)
            return intent
        }

        /**
         * 创建新的 Task 打开 page
         */
        @JvmStatic
        fun getIntentForNewTask(context: Context, jumpUrl: String?): Intent {
            val intent = getIntent(context, jumpUrl)
            // NEW_TASK lets callers without an Activity context, such as IRedirectImpl.buildIntent
            // users, start this page.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    /**
     * Sources are tried in order: the explicit extra, then a push message under "key_message",
     * then the intent's data URI. Any exception, such as malformed push JSON, is swallowed and
     * yields null. A blank data path yields "", which onCreate forwards and jumpAndToast rejects
     * as ERR_COMMON.
     */
    private fun getJumpUrl(): String? {
        try {
            return if (intent.hasExtra(KEY_JUMP_URL)) {
                intent.getStringExtra(KEY_JUMP_URL)
            } else if (intent.extras != null && intent.extras!!.containsKey(
                    "key_message"
                )
            ) {
                getJumpUrlFromQPushMessage(intent.extras?.getSerializable("key_message"))
            } else {
                val path = intent.data?.path
                if (path.isNullOrBlank()) {
                    ""
                } else {
                    "$path?${intent.data?.encodedQuery}"
                }
            }
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * Returns the "jump" value of the first array element that has one. A non-object element or
     * invalid JSON throws, and getJumpUrl turns that into null.
     */
    private fun getJumpUrlFromQPushMessage(serializable: Serializable?): String? {
        if (serializable is PushMessageModel) {
            val jumpData = JSONArray(serializable.jumpData)
            val size = jumpData.length()
            for (index in 0 until size) {
                val jsonObject = jumpData[index] as JSONObject
                if (jsonObject.has(KEY_JUMP_URL)) {
                    return jsonObject.optString(KEY_JUMP_URL)
                }
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must come before jumpAndToast below, because a close event posted on the
        // main thread is delivered at once and would otherwise be missed.
        EventBus.getDefault().register(this)
        val jumpUrl = getJumpUrl()
        if (jumpUrl != null) {
            val checkUrl = jumpUrl.trim()
            // Only absolute http/https links are checked against the trusted list. Route paths
            // skip this check.
            if ((checkUrl.startsWith("http://") || checkUrl.startsWith("https://")) && !UrlHelper.isTrustedUrl(
                    checkUrl
                )
            ) {
                finish()
                return
            }
            // Before the agreement is accepted, the URL is passed to the splash route under the
            // same key and this page closes immediately.
            if (!AgreementState.agreed) {
                ARouter.getInstance().build("/entry/splash").withString(KEY_JUMP_URL, jumpUrl)
                    .navigation(this)
                finish()
            } else {
                // The page is not finished here. It waits for the PageParams event that the
                // routing functions post.
                jumpAndToast(this, jumpUrl)
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PageParams) {
        // Matching uses the simple class name, which is exactly the string postClosePageEvent
        // sends.
        if (JumpActivity::class.java.simpleName == event.pageName) {
            finish()
        }
    }
}
