package com.qihoo.mall

import com.qihoo.mall.common.storage.CacheDirectories
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The start command (see README): Robolectric, the app's host, creates MallApp from the manifest
 * and runs its start; this prints what the app logged.
 */
@RunWith(RobolectricTestRunner::class)
class MallStart {
    @Test
    fun start() {
        println("started ${RuntimeEnvironment.getApplication().javaClass.name}")
        for (log in ShadowLog.getLogs()) {
            println("${log.type}/${log.tag}: ${log.msg}")
        }
        File(CacheDirectories.getLogDir()).listFiles()?.forEach { println(it.readText()) }
    }
}
