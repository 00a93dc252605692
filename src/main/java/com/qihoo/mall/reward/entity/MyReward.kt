package com.qihoo.mall.reward.entity

/**
 * 奖励
 */
data class MyReward(
    /**
     * 预估收入
     */
    var pending: String,

    /**
     * 累计收入
     */
    var total: String
)
