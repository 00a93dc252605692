/*
 * Checks the share-reward screens opened by jump links, against one MallServer started for the
 * class and seeded with two share records for account 8001 before any test runs. Each test logs in
 * as its own account: 8002 sees the reward hall, 8001 its own rewards with friends' orders, and
 * 8003 an account with no records. Lists are measured and laid out by hand so their rows can be
 * read. The last test stops the server to make a page request fail, then starts it again on the
 * same port.
 */
package com.qihoo.mall.reward

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.uikit.widget.scrollview.ListenableScrollView
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.QihooAccount
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class RewardTest {
    companion object {
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            // The two records for account 8001 are for products 1001 and 2001, with counts 1 and 2
            // and differing flags; they are seeded once because the tests only read them.
            server.share().addRecord("8001", "小周", "1001", 1, "2026-12-01 10:00", true)
            server.share().addRecord("8001", "阿花", "2001", 2, "2026-12-02 11:00", false)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun agreed() {
        // Every test here opens its screen through JumpActivity, so agreement is set before each
        // one.
        AgreementState.agreed = true
    }

    private fun login(qid: String) = AccountStorage.saveAccount(QihooAccount("u", qid, "q", "t", false, null))

    /** Runs a jump action and builds the Activity its route starts. */
    private fun <T : Activity> jump(action: String, cls: Class<T>): T {
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/$action"))).setup()
        // The next started Intent must be for cls, or the test fails on the class name.
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Measured and laid out to 1000 by 4000 so the RecyclerView creates its rows as children that
     * can be read.
     */
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id).also { it.measure(0, 0); it.layout(0, 0, 1000, 4000) }

    @Test
    fun theRewardHallListsTheServersProductsTurnsItsTickerAndSharesAnItemWithItsReward() {
        login("8002")
        val hall = jump("ShareReward", ShareRewardActivity::class.java)
        // Eleven products must arrive from the server before the ticker and the rows are checked.
        waitFor { hall.findViewById<RecyclerView>(R.id.shareRewardItemList).adapter!!.itemCount == 11 }
        val ticker = hall.findViewById<TextSwitcher>(R.id.shareRewardNewsTextSwitcher)
        val text = { (ticker.currentView as TextView).text.toString() }
        waitFor { text() == "阿花 购买了 星辰 智能摄像机 C1" }
        // The next turn, five seconds on, shows the second news.
        waitFor { (0 until ticker.childCount).any { (ticker.getChildAt(it) as TextView).text == "小周 购买了 星辰 拍照手机 X1" } }

        val row = hall.list(R.id.shareRewardItemList).getChildAt(0)
        assertEquals("星辰 拍照手机 X1", row.findViewById<TextView>(R.id.shareRewardItemTitle).text.toString())
        row.findViewById<View>(R.id.shareRewardItemAction).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("好友下单你可赚199积分", dialog.findViewById<TextView>(com.app.share.R.id.shareRewardInfo).text.toString())
        // The link option copies the item's URL to the clipboard, with share_from set to the
        // logged-in account 8002.
        dialog.findViewById<View>(com.app.share.R.id.shareToLink).performClick()
        val clip = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("http://staging-store.example/shop/item/1001?share_from=8002", clip.getItemAt(0).text.toString())
    }

    @Test
    fun myRewardsShowTheTotalsAndTheFriendsOrders() {
        login("8001")
        val page = jump("MyShareReward", MyShareRewardActivity::class.java)
        waitFor { page.findViewById<RecyclerView>(R.id.myShareRewardFriendsRecordList).adapter!!.itemCount == 2 }
        // The total and the pending amount both come from 8001's seeded records.
        assertEquals("199", page.findViewById<TextView>(R.id.myShareRewardNumber).text.toString())
        assertEquals("待入账 38", page.findViewById<TextView>(R.id.myShareRewardLateNumber).text.toString())
        val first = page.list(R.id.myShareRewardFriendsRecordList).getChildAt(0)
        // The second seeded record is listed first, and its count of 2 is shown as x2.
        assertEquals("阿花", first.findViewById<TextView>(R.id.myShareRewardFriendsRecordName).text.toString())
        assertEquals("x2", first.findViewById<TextView>(R.id.myShareRewardFriendsRecordCount).text.toString())
    }

    @Test
    fun withNoFriendsOrdersMyRewardsOfferTheProductsToShare() {
        login("8003")
        val page = jump("MyShareReward", MyShareRewardActivity::class.java)
        waitFor { page.findViewById<RecyclerView>(R.id.shareRewardItemList).adapter!!.itemCount == 11 }
        // With no records, the empty layout holding the products is shown and the record list is
        // hidden.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.emptyRefreshLayout).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.recordListRefreshLayout).visibility)
        assertEquals("0", page.findViewById<TextView>(R.id.myShareRewardNumber).text.toString())

        // The next page, asked for at the bottom, fails: a toast says so and the products stay.
        val scroll = page.findViewById<ListenableScrollView>(R.id.myShareRewardEmptyScrollView)
        // EXACTLY specs of 720 by 1280 give the scroll view a real viewport, so scrolling to
        // 100000 reaches its bottom.
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        scroll.measure(exactly(720), exactly(1280))
        scroll.layout(0, 0, 720, 1280)
        // The port is read before the stop so that start can reuse the same one.
        val port = System.getProperty("http.proxyPort").toInt()
        server.stop()
        try {
            scroll.scrollTo(0, 100_000)
            waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text == "网络连接异常" }
            // The network error view stays hidden, so the failure shows only as a toast and the
            // products already loaded remain.
            assertEquals(View.GONE, page.findViewById<View>(com.qihoo.mall.common.R.id.networkError).visibility)
        } finally {
            // Restarted in finally even when a check fails, because later tests in this class
            // still use the server.
            server.start(port)
        }
    }
}
