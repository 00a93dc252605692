/*
 * Receives push SDK callbacks, logs each one and rebroadcasts it inside the app. Every callback
 * goes through sendEvent, which wraps the event code and model in a QPushEventMessage and sends it
 * through LocalBroadcastManager. Only receivers in the same process that registered for the fixed
 * action see it. A successful connection also registers the device id as the push alias.
 */
package com.app.thirdparty.push

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.thirdparty.push.QPushEventMessage.Companion.EVENT_onConnected
import com.app.thirdparty.push.QPushEventMessage.Companion.EVENT_onDisconnected
import com.app.thirdparty.push.QPushEventMessage.Companion.EVENT_onNotificationMessageArrived
import com.app.thirdparty.push.QPushEventMessage.Companion.EVENT_onNotificationMessageClicked
import com.app.thirdparty.push.QPushEventMessage.Companion.EVENT_onReceivePassThroughMessage
import com.app.thirdparty.push.QPushEventMessage.Companion.EVENT_onSetAlias
import com.app.thirdparty.push.QPushEventMessage.Companion.EVENT_onToken
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.manufacturer.PushMessageModel
import com.qihoo.pushsdk.cx.PushClientAgent
import com.qihoo.pushsdk.cx.QPushReceiver
import com.qihoo.frame.utils.util.AppInfo

/**
 * Push消息接收器
 */
class QPushMessageReceiver : QPushReceiver() {

    /**
     * 发送事件
     */
    private fun sendEvent(context: Context?, event:Int, message:PushMessageModel?) {
        // With a null context no LocalBroadcastManager can be obtained, so the event is dropped
        // without any error.
        context ?: return
        val intent = Intent()
        // Listeners must filter on this action and read the "key.event.message" extra as a
        // QPushEventMessage.
        intent.action = "com.app.ACTION_EVENT_MESSAGE"
        intent.putExtra("key.event.message", QPushEventMessage(event, message))
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * 已连接长连接
     */
    override fun onConnected(context: Context?) {
        Logger2.debug(TAG, "QPushHandlerService onConnected")
        // The connect event is broadcast first, and only then is AppInfo.deviceId sent as the
        // alias for this device.
        sendEvent(context, EVENT_onConnected, null)
        // set alias
        PushClientAgent.getInstance().setAlias(context, AppInfo.deviceId)
    }

    /**
     * 已与长连接断开
     */
    override fun onDisconnected(context: Context?) {
        Logger2.debug(TAG, "QPushHandlerService onDisconnected")
        sendEvent(context, EVENT_onDisconnected, null)
    }

    /**
     * 接收到透传消息
     */
    override fun onReceiveThroughMessage(context: Context?, model: PushMessageModel?) {
        // Only the log line uses these fields. A null model prints them as null and is still
        // broadcast.
        Logger2.debug(TAG, "接收到透传消息，开发者可自定义格式\nmessageId:${model?.messageId}\ncontent:${model?.content}\nsource:${model?.messageSource}")
        sendEvent(context, EVENT_onReceivePassThroughMessage, model)
    }

    /**
     * 通知栏消息被点击
     */
    override fun onNotificationClicked(context: Context?, model: PushMessageModel?) {
        Logger2.debug(TAG, "接收到通知栏消息被点击\nmessageId:${model?.messageId}\ntitle:${model?.title}\ndescription:${model?.description}\nsource:${model?.messageSource}\njumpData:${model?.jumpData}")
        sendEvent(context, EVENT_onNotificationMessageClicked, model)
    }

    /**
     * 接收到通知栏消息
     */
    override fun onNotificationArrived(context: Context?, model: PushMessageModel?) {
        Logger2.debug(TAG, "接收到通知栏消息\nmessageId:${model?.messageId}\ntitle:${model?.title}\ndescription:${model?.description}\nsource:${model?.messageSource}\njumpData:${model?.jumpData}")
        sendEvent(context, EVENT_onNotificationMessageArrived, model)
    }

    /**
     * 拿到Token使用
     */
    override fun onToken(context: Context?, model: PushMessageModel?) {
        // This string is only logged. If model is null, message starts as null, and Kotlin's
        // nullable String += then produces text starting with "null".
        var message = model?.messageSource
        val token = model?.token
        if (!token.isNullOrEmpty()) {
            // For example, source "S" and token "t1" give "S \n 注册成功的Token:t1\n". With an empty or
            // null token, only the source is logged.
            message+=" \n 注册成功的Token:$token\n"
        }
        Logger2.debug(TAG, "onToken message = $message")
        // The whole model is broadcast, not the log string built above.
        sendEvent(context, EVENT_onToken, model)
    }

    /**
     * 设置别名使用
     */
    override fun onSetAlias(context: Context?, model: PushMessageModel?) {
        var message = model?.messageSource
        val alias = model?.alias
        // For example, alias "d1" with aliasSuccess true logs "S  set-alias :d1  Success". A false
        // or null aliasSuccess logs "Fail".
        message+= if (alias.isNullOrEmpty()) "  unset-alias " else "  set-alias :$alias"
        message+= if (model?.aliasSuccess == true) "  Success" else "  Fail"
        Logger2.debug(TAG, "onSetAlias message = $message")
        sendEvent(context, EVENT_onSetAlias, model)
    }

    companion object {
        private const val TAG = "QPushMessageReceiver"
    }

}
