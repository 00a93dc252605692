/*
 * Listens on a local broadcast for push events and turns custom-message events into notifications.
 * register attaches one shared receiver instance, first removing any earlier registration of it.
 * onReceive sends the event action to handleEventMessage. That method unpacks the event from the
 * extras, checks the local push switch, and parses the message body as JSON. It then filters the
 * message by its target versions and channels before passing msgId, title, content and jump to
 * PushNotifier. A version target is either an exact code or a range written with ".." or "~".
 */
package com.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.thirdparty.push.QPushEventMessage
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.frame.utils.util.ChannelUtils
import com.qihoo.mall.common.storage.MallSettingStorage
import org.json.JSONObject

/**
 * 接收推送消息，解析自定义消息并展示通知
 */
class PushReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "PushReceiver"

        /**
         * A single shared instance lets unregister remove the same object that register added.
         */
        private val instance = PushReceiver()

        @JvmStatic
        fun getInstance() = instance

        /**
         * 注册接受推送消息
         */
        fun register(context: Context) {
            // Clearing any earlier registration first means calling register twice still leaves
            // one registration.
            unregister(context)
            LocalBroadcastManager.getInstance(context.applicationContext).registerReceiver(
                getInstance(), IntentFilter("com.app.ACTION_EVENT_MESSAGE")
            )
        }

        /**
         * 注销接受推送消息
         */
        fun unregister(context: Context) {
            try {
                LocalBroadcastManager.getInstance(context.applicationContext)
                    .unregisterReceiver(
                        getInstance()
                    )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun handleEventMessage(context: Context, bundle: Bundle?) {
        if (bundle == null) return
        val event =
            bundle.getSerializable("key.event.message") as QPushEventMessage? ?: return
        // 3 为自定义消息事件
        if (event.event != 3) return
        val message = event.message?.content
        Logger2.debug(TAG, "接收到推送下来的自定义消息: $message")
        try {
            if (message.isNullOrBlank() || !isPushEnabled()) return
            // Malformed JSON throws here and is caught below, so the message is dropped without a
            // notification.
            val msgJson = JSONObject(message)
            if (!matchesVersionAndChannel(msgJson)) return
            // optString returns an empty string for a missing key, so a missing msgId leads to a
            // random notification id and missing content makes PushNotifier return without
            // posting.
            val msgId = msgJson.optString("msgId")
            val title = msgJson.optString("title")
            val content = msgJson.optString("content")
            val jump = msgJson.optString("jump")
            PushNotifier.showNotification(context, msgId, title, content, jump)
        } catch (throwable: Throwable) {
            Logger2.debug(
                TAG,
                "消息解析失败，error = ${throwable}, message = ${throwable.localizedMessage}"
            )
            throwable.printStackTrace()
        }
    }

    private fun matchesVersionAndChannel(jsonObject: JSONObject): Boolean {
        val versions = jsonObject.optString("versions")
        val channels = jsonObject.optString("channels")
        // An empty or absent versions or channels field imposes no restriction.
        if (!versions.isNullOrEmpty()) {
            val versionMismatchReason = versions.versionMismatch(AppInfo.versionCode)
            if (versionMismatchReason != null) {
                Logger2.debug(TAG, versionMismatchReason)
                return false
            }
        }
        if (!channels.isNullOrEmpty()) {
            val currentChannel = ChannelUtils.cachedChannel
            // The list splits on whitespace, commas, semicolons, pipes, quotes and brackets, so
            // both "a,b" and ["a","b"] match channel a; an empty current channel never matches.
            return !currentChannel.isNullOrEmpty() &&
                channels.split(Regex("[\\s,;|\"\\[\\]]+")).contains(currentChannel)
        }
        return true
    }

    private fun String.versionMismatch(version: Int): String? {
        return when {
            // ".." is checked before "~"; any other value must equal the version code exactly,
            // e.g. "105" matches only 105.
            this.contains("..") -> this.rangeMismatch(version, "..")
            this.contains("~") -> this.rangeMismatch(version, "~")
            else -> if (this != version.toString()) {
                "推送消息版本不匹配，当前版本 = $version, 目标版本 = ${this}"
            } else {
                // 匹配成功
                null
            }
        }
    }

    /**
     * 范围比较
     */
    private fun String.rangeMismatch(version: Int, separator: String): String? {
        return when {
            // Open-ended forms have inclusive bounds: "..200" matches codes up to 200 and "100.."
            // matches 100 and above. A non-numeric bound throws here and is caught in
            // handleEventMessage.
            this.startsWith(separator) -> {
                val highVersion = this.substring(startIndex = separator.length).toInt()
                if (version <= highVersion) {
                    null
                } else {
                    "推送消息版本不匹配，当前版本 = $version, 目标版本 = ${highVersion}及以下"
                }
            }
            this.endsWith(separator) -> {
                val lowVersion = this.substring(0, length - separator.length).toInt()
                if (version >= lowVersion) {
                    null
                } else {
                    "推送消息版本不匹配，当前版本 = $version, 目标版本 = ${lowVersion}及以上"
                }
            }
            else -> {
                this.split(separator).let {
                    // "100~200" splits into two parts and matches 100 through 200. "1..2..3" gives
                    // three parts and returns a format error, which also rejects the message.
                    if (it.size != 2) {
                        "推送消息版本参数错误 = $this, 正确格式应为[低版本${separator}高版本]"
                    } else {
                        val lowVersion = it[0].toInt()
                        val highVersion = it[1].toInt()
                        if (version in lowVersion..highVersion) {
                            null
                        } else {
                            "推送消息版本不匹配，当前版本 = $version, 目标版本大于等于${lowVersion}，小于等于${highVersion}"
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取本地设置的推送开关状态，默认开启
     */
    private fun isPushEnabled() = MallSettingStorage.INSTANCE.getBoolean("pushState", true)

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.app.ACTION_EVENT_MESSAGE" -> handleEventMessage(
                context,
                intent.extras
            )
        }
    }

}
