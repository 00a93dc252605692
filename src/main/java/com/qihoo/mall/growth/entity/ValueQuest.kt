/*
 * Describes one quest row: its title, description, button label and url.
 */
package com.qihoo.mall.growth.entity

data class ValueQuest(val title : String?, val desc : String?, val btnName : String?, val url : String?)
