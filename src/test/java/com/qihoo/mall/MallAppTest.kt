package com.qihoo.mall

import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.AppInfo
import com.qihoo.mall.common.network.HostConfig
import com.qihoo.mall.common.storage.CacheDirectories
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MallAppTest {
    @Test
    fun theHostCreatesMallAppFromTheManifestAndItsStartRunsWhole() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MallApp)
        assertSame(app, AppContext2.context)
        assertEquals("iotmall", AppInfo.appName)
        // The manifest's debuggable flag selects the test hosts.
        assertEquals("http://staging-store.example", HostConfig.getMallMainHost())
        // Throws unless the start initialised ARouter.
        ARouter.getInstance()
        // The start pointed the file log at the app's log folder; errors are written there.
        Logger2.error("MallAppTest", "written")
        val logs = File(CacheDirectories.getLogDir()).listFiles()!!
        assertTrue(logs.any { it.readText().contains("ERROR/MallAppTest written") })
    }
}
