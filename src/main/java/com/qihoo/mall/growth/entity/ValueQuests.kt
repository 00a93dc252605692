/*
 * Wraps a nullable list of ValueQuest items under the field data.
 */
package com.qihoo.mall.growth.entity

data class ValueQuests(val data : List<ValueQuest>?)
