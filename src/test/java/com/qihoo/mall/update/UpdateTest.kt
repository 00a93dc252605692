/*
 * Checks the app-update flow under Robolectric. MallServer.app().setUpdate announces a version,
 * the bundle screen's start or the settings screen's check finds it, DownloadService writes the
 * apk, and the update_dialog fragment offers the install intent. start clears stored state, the
 * activity stack and DownloadService's running flag, grants storage and phone-state permissions,
 * and binds a real DownloadService for bindService. apkFile asks UpdateAppManager for the known
 * update to find where the file should be written.
 */
package com.qihoo.mall.update

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.qihoo.frame.activity.ActivityStack
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.setting.SettingActivity
import com.qihoo.mall.update.util.UpdateFileHelper
import com.qihoo.mall.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer
import java.io.File

/** The update check of the bundle screen's start: a newer version is downloaded by DownloadService and installed. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    companion object {
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The bytes the server hands out as the apk; tests compare the downloaded file's text with
     * them.
     */
    private val apk = "a new version".toByteArray()

    @Before
    fun start() {
        AppStorage.clear()
        AccountStorage.clearAccount()
        ActivityStack.getActivities().clear()
        // isRunning is static, so a download left running by an earlier test is reset here.
        DownloadService.isRunning = false
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
        // Android creates the bound service and hands its binder to the app, as Robolectric does not.
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.onBind(Intent()))
    }

    /**
     * Drains the started-service queue until a DownloadService intent or null turns up. any stops
     * at the first match, and every intent it reads is consumed.
     */
    private fun downloadStarted() = generateSequence { shadowOf(app).nextStartedService }
        .any { it.component?.className == DownloadService::class.java.name }

    @Test
    fun aNewerVersionIsDownloadedByTheServiceAndInstalledFromTheDialog() {
        // Version code 2 with no digest, so the download is accepted as served.
        server.app().setUpdate(2, "2.0.0", apk, null, false)
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        // The dialog appearing on the bundle screen's start shows that the start itself ran the
        // update check.
        waitFor { bundle.supportFragmentManager.findFragmentByTag("update_dialog")?.view != null }
        assertTrue(downloadStarted())
        // The last seven characters show the file is named by version code, inside a folder of the
        // same code.
        assertEquals("2/2.apk", apkFile().path.takeLast(7))
        assertEquals(String(apk), apkFile().readText())

        val dialog = bundle.supportFragmentManager.findFragmentByTag("update_dialog")!!.requireView()
        assertEquals("发现新版本2.0.0", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        val install = dialog.findViewById<TextView>(R.id.tvUpdate)
        assertEquals("立即安装", install.text.toString())
        // Zeroes lastClickTime on the button before the tap; the settings test does the same
        // before each of its taps.
        install.lastClickTime = 0
        install.performClick()
        // Installing starts an ACTION_VIEW intent typed as an Android package archive.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test
    fun anApkWhoseMd5DoesNotMatchIsRefused() {
        // The digest passed does not match apk, so the download must be refused.
        server.app().setUpdate(3, "3.0.0", apk, "0123456789abcdef0123456789abcdef", false)
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        waitFor { downloadStarted() }
        // Once the service stops, neither the apk nor its .temp file may remain, and no dialog is
        // shown.
        waitFor { !DownloadService.isRunning }
        assertEquals("3/3.apk", apkFile().path.takeLast(7))
        assertFalse(apkFile().exists())
        assertFalse(File(apkFile().path + ".temp").exists())
        assertNull(bundle.supportFragmentManager.findFragmentByTag("update_dialog"))
    }

    @Test
    fun theCheckBySettingsSaysWhenThereIsNoneElseDownloadsFromTheDialogAndInstalls() {
        // Version code 1 is not newer than the app, so the check only shows a toast and the
        // version tip stays hidden.
        server.app().setUpdate(1, "1.0.0", apk, null, false)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val check = settings.findViewById<View>(R.id.rltUpdate)
        check.lastClickTime = 0
        check.performClick()
        waitFor { toastText() == "已是最新版本" }
        assertEquals(View.GONE, settings.findViewById<View>(R.id.updateVersionTip).visibility)

        // Version code 4 is newer, so the check shows the tip and the dialog, whose button offers
        // to update because nothing has been downloaded yet.
        server.app().setUpdate(4, "4.0.0", apk, null, false)
        check.lastClickTime = 0
        check.performClick()
        waitFor { settings.supportFragmentManager.findFragmentByTag("update_dialog")?.view != null }
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.updateVersionTip).visibility)
        val dialog = settings.supportFragmentManager.findFragmentByTag("update_dialog")!!.requireView()
        val update = dialog.findViewById<TextView>(R.id.tvUpdate)
        assertEquals("立即更新", update.text.toString())
        update.lastClickTime = 0
        update.performClick()
        assertTrue(downloadStarted())
        var install: Intent? = null
        // Keeps the first started activity, which is the install intent once the download has
        // finished.
        waitFor { (install ?: shadowOf(app).nextStartedActivity)?.also { install = it } != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals(String(apk), apkFile().readText())
    }

    /** Where the update the app knows of is downloaded to. */
    private fun apkFile() = UpdateFileHelper.getApkFile(UpdateAppManager.instance.prepareUpdateInfo()!!)

    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()
}
