/*
 * Holds one growth level's code, icons, title and value, all as nullable strings.
 */
package com.qihoo.mall.growth.entity

data class LevelInfo(val code : String?, val icon : String?, val maxIcon : String?,
                     val title : String?, val value : String?)
