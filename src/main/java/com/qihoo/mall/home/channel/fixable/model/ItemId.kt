/*
 * Wraps a single id string that is kept private to the class.
 */
package com.qihoo.mall.home.channel.fixable.model

class ItemId(private val id: String)
