package com.qihoo.frame.utils.util

import java.util.concurrent.atomic.AtomicLong

/**
 * Ids unique within the process, counting up from 1.
 */
object UniqueId {
    private val last = AtomicLong()

    fun next(): Long = last.incrementAndGet()
}
