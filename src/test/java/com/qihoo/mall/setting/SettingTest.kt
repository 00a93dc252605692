/*
 * Drives the settings screen, opened through its ARouter path, against a stub mall server and its
 * account service. Before each test the stored account is cleared and ARouter's static context is
 * pointed at the current test application. Taps go through tap, which resets the shared click
 * throttle so repeated taps all count. Confirmation dialogs are answered through their positive
 * button. The tests cover the version and help pages, which are fetched over HTTP from the stub
 * server, cache size counting and clearing, logout on the account server, and account closing
 * through its web page and the result it returns.
 */
package com.qihoo.mall.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.context.AppContext2
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.common.event.ToggleEvent
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.common.storage.dao.LocationDao
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo360.accounts.QihooAccount
import com.qihoo360.accounts.ui.a.AddAccountActivity
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity
import com.qihoo360.accounts.ui.base.p.WebViewPresenter
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.MallServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Settings (/setting/setting): version and help pages, the cache, logging out and closing the account. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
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

    @Before
    fun loggedOut() {
        // Each test starts logged out; the logout and close tests log in themselves.
        AccountStorage.clearAccount()
        // ARouter keeps its context in a static field of _ARouter. Setting that field by
        // reflection to this test's application lets navigation start activities on the current
        // app.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    private fun settings(): SettingActivity {
        // ARouter resolves the path and starts SettingActivity; Robolectric records the intent,
        // which is then built by hand.
        ARouter.getInstance().build("/setting/setting").navigation(RuntimeEnvironment.getApplication())
        val intent = nextStarted()!!
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
    }

    private fun View.tap() {
        // The click throttle reads the shared lastClickTime. Zeroing it lets taps that come in
        // quick succession, as in the help-page loop, each go through.
        lastClickTime = 0
        performClick()
    }

    /**
     * This presses the positive button of the most recently shown dialog.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()

    @Test
    fun settingsShowTheVersionAndOpenTheHelpPagesTheServerServes() {
        val page = settings()
        assertEquals("当前版本 1.0.0", page.findViewById<TextView>(R.id.txtVersion).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvLogout).visibility)
        // Each settings row is paired with the help page path its URL is expected to end with.
        for ((row, path) in listOf(R.id.txtAbout to "aboutus", R.id.txtHelp to "useage",
                R.id.txtAgreement to "agreement", R.id.txtPrivacy to "relief")) {
            page.findViewById<View>(row).tap()
            val url = nextStarted()!!.getStringExtra("url")!!
            assertEquals("http://staging-store.example/qcms/help/$path.html", url)
            // A real HTTP fetch to the stub server proves that the page exists and serves HTML.
            val connection = URL(url).openConnection() as HttpURLConnection
            assertEquals(200, connection.responseCode)
            assertTrue(connection.inputStream.readBytes().toString(Charsets.UTF_8).contains("<h1>"))
        }
    }

    @Test
    fun clearingTheCacheEmptiesItButKeepsTheLocationDatabase() {
        // A lookup makes the location database file exist before the cache is cleared.
        LocationDao.findProvinceByName("北京市")
        val database = File(CacheDirectories.getAppRootDir(), LocationDao.databaseName)
        // There are 700,000 bytes in the app cache directory and 400,000 in the image cache, so
        // the shown size is non-zero in M. Both files are expected to be deleted.
        val kept = File(CacheDirectories.getCacheDir(), "page.json").apply { writeBytes(ByteArray(700_000)) }
        val image = File(AppContext2.context.cacheDir, "image_manager_disk_cache/p.0").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(400_000)) }
        val page = settings()
        val size = page.findViewById<TextView>(R.id.txtCacheSize)
        // Counting runs asynchronously; a size shown in M that is not 0.00M means the count has
        // finished.
        waitFor { size.text.endsWith("M") && size.text != "0.00M" }
        // A login after the page opened counts the cache again, from nothing.
        val counted = size.text.toString()
        // Posting ToggleEvent(true) acts as a login and triggers a second count, which must give
        // the same text.
        EventBus.getDefault().post(ToggleEvent(true))
        waitFor { size.text.endsWith("M") }
        assertEquals(counted, size.text.toString())

        page.findViewById<View>(R.id.rltCleanCache).tap()
        // The label drops to 0.00M at once, while the files are deleted asynchronously, as the
        // next wait shows.
        assertEquals("0.00M", size.text.toString())
        waitFor { !kept.exists() && !image.exists() }
        assertTrue(database.exists())
        assertTrue(LocationDao.findProvinceByName("北京市") != null)
    }

    @Test
    fun logoutLogsTheAccountOutOnTheAccountServerAndClosesSettings() {
        // The account is registered on the stub account server so that a real login and a real
        // session take place.
        server.accounts().addAccount("setfan", "s3cret", "小设", "13800005678", "set@mail.example")
        // The login service starts the login screen from a throwaway activity. Its intent is then
        // built by hand.
        ARouter.getInstance().navigation(ILogin::class.java).login(Robolectric.buildActivity(Activity::class.java).setup().get())
        val login = Robolectric.buildActivity(AddAccountActivity::class.java, nextStarted()).setup().get()
        login.findViewById<EditText>(R.id.qihoo_accounts_zhang_hao).setText("setfan")
        login.findViewById<EditText>(R.id.qihoo_accounts_password).setText("s3cret")
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor { AccountStorage.isLoggedIn() }
        val account = AccountStorage.getAccount()!!

        val page = settings()
        page.findViewById<View>(R.id.tvLogout).tap()
        confirm()
        waitFor { !AccountStorage.isLoggedIn() && page.isFinishing }
        // The session identified by the account's mQ and mT must be gone on the server, not just
        // locally.
        assertFalse(server.accounts().hasSession(account.mQ, account.mT))
    }

    @Test
    fun closingTheAccountOpensItsWebPageAndLogsOutWhenThePageSaysItIsClosed() {
        // Storing an account directly counts as logged in here; no server session is involved.
        AccountStorage.saveAccount(QihooAccount("u", "17001", "q", "t", false, null))
        val page = settings()
        page.findViewById<View>(R.id.txtCloseAccount).tap()
        confirm()
        // The close-account page is started for a result, so it is read from the settings
        // activity's for-result queue.
        val intent = shadowOf(page).nextStartedActivityForResult
        assertEquals(FullScreenAddAccountActivity::class.java.name, intent.intent.component!!.className)
        assertEquals("https://account.example/cancel/wap?client=app&appJumpNotify=1", intent.intent.getStringExtra("url"))
        val web = Robolectric.buildActivity(FullScreenAddAccountActivity::class.java, intent.intent).setup().get()
        val webView = web.findViewById<android.webkit.WebView>(R.id.web_view)
        // This pretends the web page navigated to the close-success callback URL; the presenter
        // then finishes with an OK result.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, WebViewPresenter.SUCC_CB_ACCOUNT_CLOSE_SUCCESS)
        assertTrue(web.isFinishing)
        assertEquals(WebViewPresenter.RESULT_CODE_OPT_OK, shadowOf(web).resultCode)

        // The web screen's result is handed back to settings, which then logs out and finishes.
        shadowOf(page).receiveResult(intent.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent ?: Intent())
        assertFalse(AccountStorage.isLoggedIn())
        assertTrue(page.isFinishing)
    }
}
