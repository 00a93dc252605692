package com.app.share.api

import com.qihoo.mall.common.network.HostConfig

/**
 * The share service's addresses on the mall main host: the tracked link of a page, the poster of a
 * page and the page that explains share rewards.
 */
object ShareApi {
    fun shareUrlApi(): String = HostConfig.getMallMainHost() + "/share/shareUrl"

    fun posterUrl(): String = HostConfig.getMallMainHost() + "/share/poster"

    fun rewardInfoUrl(): String = HostConfig.getMallMainHost() + "/qcms/help/sharereward.html"
}
