/*
 * Initialises the ad SDK with the app name from resources and the current account's qid, read once
 * at call time, with debug mode off.
 */
package com.qihoo.mall.ads2

import android.content.Context
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.sdk.qhadsdk.QHAdConfig
import com.qihoo.sdk.qhadsdk.QHAdSdk

/**
 * 初始化广告SDK
 */
fun initAdSdk(context: Context) {
    QHAdSdk.init(context,
            QHAdConfig.Builder()
                    .appKey("YOUR_APP_KEY")
                    .appName(context.resources.getString(R.string.app_name))
                    .qid(AccountStorage.getQid())
                    .debug(false)
                    .build())
}
