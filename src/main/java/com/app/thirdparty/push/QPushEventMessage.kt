/*
 * Wraps one push event code and its optional message model. It is Serializable so it can ride in a
 * broadcast Intent extra, and event holds one of the companion codes.
 */
package com.app.thirdparty.push

import com.qihoo.manufacturer.PushMessageModel
import java.io.Serializable

/**
 *@description: Push事件Message
 */
class QPushEventMessage(val event:Int, val message:PushMessageModel?) :Serializable{
    /**
     * The codes are the distinct values 1 to 7, and the connect and disconnect events are sent
     * with a null message.
     */
    companion object {
        const val EVENT_onConnected = 0x00001                        //已连接长连接
        const val EVENT_onDisconnected = 0x00002                     //已与长连接断开
        const val EVENT_onReceivePassThroughMessage = 0x00003        //接收到透传消息
        const val EVENT_onNotificationMessageClicked = 0x00004       //通知栏消息被点击
        const val EVENT_onNotificationMessageArrived = 0x00005       //接收到通知栏消息
        const val EVENT_onToken = 0x00006                            //拿到Token使用
        const val EVENT_onSetAlias = 0x00007                         //设置别名使用
    }
}
