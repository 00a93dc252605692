/*
 * Drives the app's share flows under Robolectric against a MallServer started once for the class:
 * deep links through JumpActivity, direct calls to the IShare service found via ARouter, the
 * WeChat and Weibo callback activities, and a browser page's share button. Each test acts on the
 * latest dialog Robolectric recorded, then checks the clipboard, the latest toast, the gallery or
 * the caller's callback. Before every test the agreement is marked accepted and a logged-in
 * account is stored, because the tracked link carries that account's QID.
 */
package com.app.share

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.share.share.ShareDialog
import com.app.share.share.SharePosterDialog
import com.app.thirdparty.share.WXEntryActivity
import com.app.thirdparty.share.WeiboShareActivity
import com.qihoo.credit.share.PlatformType
import com.qihoo.credit.share.ShareResult
import com.qihoo.credit.share.ShareResultCallBack
import com.qihoo.mall.common.iService.IShare
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.CacheDirectories
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.browser.BrowserActivity
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.QihooAccount
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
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

        /**
         * Account id saved in loggedIn; the tracked-link test expects it as the share_from value.
         */
        private const val QID = "7001"
        private const val ITEM = "http://staging-store.example/shop/item/1001"
    }

    @Before
    fun loggedIn() {
        AgreementState.agreed = true
        AccountStorage.saveAccount(QihooAccount("u", QID, "q", "t", false, null))
    }

    /**
     * Robolectric's most recently created dialog, which may be null before any exists; a newer
     * dialog, such as the poster dialog, takes its place.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun visible(id: Int) = dialog().findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The text is read from the toast view's TextView with the frame's toast id.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.qihoo.frame.R.id.toast).text.toString()

    /**
     * First item of the primary clip; throws if nothing has been copied yet.
     */
    private fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * Calls IShare directly with share_type, share_url, share_title and share_text; the type
     * string decides what the dialog offers, as the tests for "0", "2" and "3" show.
     */
    private fun share(activity: Activity, type: String) = ARouter.getInstance().navigation(IShare::class.java).share(activity, JSONObject()
        .put("share_type", type).put("share_url", ITEM).put("share_title", "星辰 拍照手机 X1").put("share_text", "好物"))

    @Test
    fun theShareUrlActionOffersWeChatAndTheLinkAndCopiesTheLink() {
        // Encoded so the item URL, with its own colon and slashes, travels as one shareUrl query
        // value.
        val link = Uri.encode(ITEM)
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("iotmall://jump/ShareUrl?shareUrl=$link&shareTitle=X1&shareContent=good"))).setup()
        // The dialog appears only after the deep link is handled, so this polls with ?. until one
        // is showing.
        waitFor { dialog()?.isShowing == true }
        assertTrue(visible(R.id.shareToWechatFriends) && visible(R.id.shareToWechatTimeline) && visible(R.id.shareToLink))
        assertFalse(visible(R.id.shareToPoster))
        dialog().findViewById<View>(R.id.shareToLink).performClick()
        assertEquals(ITEM, clipboard())
        assertEquals("复制成功", toast())
    }

    @Test
    fun withNoWeChatOnTheDeviceAWeChatShareSaysToInstallIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Robolectric's package manager has no WeChat installed, so the friends option must give
        // the install hint and close the dialog.
        share(activity, "0")
        dialog().findViewById<View>(R.id.shareToWechatFriends).performClick()
        assertEquals("请先安装微信客户端", toast())
        assertFalse(dialog().isShowing)
    }

    @Test
    fun anImperfectShareOffersTheServersTrackedLink() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        share(activity, "2")
        // This dialog needs looper and network work before it shows, and it must be a ShareDialog.
        waitFor { dialog() is ShareDialog && dialog().isShowing }
        dialog().findViewById<View>(R.id.shareToLink).performClick()
        // The copied link is the item URL with the logged-in QID added, e.g. ITEM?share_from=7001.
        assertEquals("$ITEM?share_from=$QID", clipboard())
    }

    @Test
    fun thePosterIsBuiltFromTheServerAndSavedToTheGallery() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        share(activity, "3")
        // Type "3" offers a poster; tapping it opens a SharePosterDialog, which becomes the latest
        // dialog.
        dialog().findViewById<View>(R.id.shareToPoster).performClick()
        val poster = dialog() as SharePosterDialog
        // The loading bar hides once the poster data has arrived; only then are the title and
        // price filled.
        waitFor { poster.findViewById<ProgressBar>(R.id.sharePosterLoading).visibility == View.GONE }
        assertEquals("星辰 拍照手机 X1", poster.findViewById<TextView>(R.id.sharePosterTitle).text.toString())
        assertEquals("1999.00", poster.findViewById<TextView>(R.id.sharePosterPrice).text.toString())
        poster.findViewById<View>(R.id.shareToSave).performClick()
        assertEquals("保存成功", toast())
        // Saving writes a poster_ file into the poster cache folder and inserts a row into the
        // shared image collection, which the shadow content resolver records.
        assertTrue(File(CacheDirectories.getPosterDir()).list()!!.any { it.startsWith("poster_") })
        assertTrue(shadowOf(activity.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
    }

    @Test
    fun theWeChatCallbackTellsTheCallerSuccessCancelOrFailureOnce() {
        val results = mutableListOf<ShareResult>()
        val callback = ShareResultCallBack { _, result -> results.add(result) }
        // WeChat SDK codes 0, -2 and -1 (OK, user cancel, error) must map in order to SUCCESS,
        // CANCEL and FAILED; the callback is configured again before each entry.
        for (code in listOf(0, -2, -1)) {
            WXEntryActivity.configure(callback, PlatformType.WX)
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            entry.onResp(SendMessageToWX.Resp().apply { errCode = code })
            assertTrue(entry.isFinishing)
        }
        // An entry with no fresh configure call passes nothing on, so the list still holds three
        // results: each configured callback serves one response.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(SendMessageToWX.Resp())
        assertEquals(listOf(ShareResult.SUCCESS, ShareResult.CANCEL, ShareResult.FAILED), results)
    }

    @Test
    fun weiboSharesThroughItsAppAndSaysHowItEnded() {
        // The message arrives as a Bundle under key.message; its text must reach Weibo.
        val message = Intent().putExtra("key.message", Bundle().apply { putString("text", "好物") })
        // With no Weibo package installed the activity shows that toast and finishes at once.
        val absent = Robolectric.buildActivity(WeiboShareActivity::class.java, message).setup().get()
        assertTrue(absent.isFinishing)
        assertEquals("微博客户端不支持分享或微博客户端未安装或微博客户端是非官方版本", toast())

        // Installing the Weibo package in the shadow package manager lets the share go through the
        // app.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.sina.weibo" })
        val page = Robolectric.buildActivity(WeiboShareActivity::class.java, message).setup().get()
        val sent = shadowOf(page).nextStartedActivityForResult
        assertEquals("com.sina.weibo", sent.intent.`package`)
        assertEquals("好物", sent.intent.getStringExtra("text"))
        // Feeding back RESULT_OK with error code 0 gives the success toast and finishes the page.
        shadowOf(page).receiveResult(sent.intent, Activity.RESULT_OK, Intent().putExtra(WbShareHandler.EXTRA_ERR_CODE, 0))
        assertEquals("分享成功", toast())
        assertTrue(page.isFinishing)
    }

    @Test
    fun aShareInfoFromThePageSetsTheBrowsersShareButton() {
        // The browser must exist first: the ShowTopShare link that follows sets the share info its
        // forward button then shows.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java,
            Intent().putExtra("url", "http://staging-store.example/qcms/help/agreement.html")).setup().get()
        val link = Uri.encode(ITEM)
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("iotmall://jump/ShowTopShare?shareUrl=$link&shareTitle=X1&shareContent=good&shareType=0"))).setup()
        browser.onForward()
        assertTrue(dialog().isShowing)
        dialog().findViewById<View>(R.id.shareToLink).performClick()
        assertEquals(ITEM, clipboard())
    }
}
