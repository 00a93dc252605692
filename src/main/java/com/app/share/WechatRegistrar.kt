/*
 * Creates the WeChat API object for the given app id and registers that id with WeChat.
 */
package com.app.share

import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory

fun registerWechat(context: Context) {
    val WX_APP_ID = "YOUR_WX_APP_ID"
    val api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true)
    api.registerApp(WX_APP_ID)
}
