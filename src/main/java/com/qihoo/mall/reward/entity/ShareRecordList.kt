/*
 * Wraps a nullable list of share records, held in datas.
 */
package com.qihoo.mall.reward.entity

data class ShareRecordList(
    /**
     * 数据列表
     */
    val datas: List<ShareRecordItem>?
)
