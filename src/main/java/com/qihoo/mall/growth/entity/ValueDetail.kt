/*
 * Bundles the level list with the current level and growth-value texts, all nullable.
 */
package com.qihoo.mall.growth.entity

data class ValueDetail(val levelInfo: List<LevelInfo>?, val curLevel : String?, val curGrowthValue : String?, val leftGrowthValue : String?, val fullGrowthText : String?)
