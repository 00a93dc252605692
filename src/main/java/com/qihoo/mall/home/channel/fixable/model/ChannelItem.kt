/*
 * Holds a channel entry's id, an optional Config, and a private visible flag that defaults to
 * false.
 */
package com.qihoo.mall.home.channel.fixable.model

import com.qihoo.mall.home.channel.fixable.Config

class ChannelItem(
    val id: String,
    val config: Config?,
    private val visible: Boolean = false
)
