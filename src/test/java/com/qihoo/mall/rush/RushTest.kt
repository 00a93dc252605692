/*
 * Drives the rush hall end to end under Robolectric against a stub mall server whose rush clock is
 * pinned to 15:00 today, so the same session is the running one on every run. Each test opens the
 * hall through the jump activity, then follows the recorded start intents by hand with follow.
 * Lists are laid out so that their child rows exist and can be read and clicked. One test checks
 * the session tabs and the running session's rows and buttons. The other follows a sold-out item
 * to its similar products and then to a product page.
 */
package com.qihoo.mall.rush

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.nextStarted
import com.qihoo.mall.rush.out.RushOutActivity
import com.qihoo.mall.uikit.widget.smarttablayout.SmartTabLayout
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.MallServer
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class RushTest {
    companion object {
        /**
         * Shared by both tests: it is started once before the class and stopped after it.
         */
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            // 15:00: the 14:00 session runs (its 1003 and 3003 are sold out), two have ended, one is to come.
            val zone = ZoneId.systemDefault()
            // A fixed clock keeps the server's "now" from moving during the run, so session states
            // never shift between assertions. It is built from the system zone so that "today at
            // 15:00" falls on the device's local date.
            server.rush().setClock(Clock.fixed(LocalDate.now(zone).atTime(15, 0).atZone(zone).toInstant(), zone))
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun agreed() {
        // Set before each test so that the agreement gate does not stand in front of the screens
        // the test opens.
        AgreementState.agreed = true
    }

    /**
     * Robolectric records started activities instead of launching them. This takes the next
     * recorded intent, asserts that it targets cls, and builds and sets up that activity with the
     * same intent. It throws if nothing was started.
     */
    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out. A 1000x6000 box is
     * tall enough to hold the rows the tests read by getChildAt. The list itself is returned so
     * calls can chain.
     */
    private fun RecyclerView.laidOut() = also { it.measure(0, 0); it.layout(0, 0, 1000, 6000) }

    /** The rush hall as the jump action Rushhall opens it, once the running session lists its items. */
    private fun openHall(): Pair<RushHallActivity, RecyclerView> {
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/Rushhall"))).setup()
        val hall = follow(RushHallActivity::class.java)
        val pager = hall.findViewById<ViewPager>(R.id.rushViewPager)
        // One tab per session: two ended, one running and one to come.
        waitFor { pager.adapter?.count == 4 }
        // This is the tag a FragmentPagerAdapter gives its page fragments. It is a lambda so the
        // lookup runs again on each poll, because the fragment appears only after the pager has
        // populated.
        val current = { hall.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:${pager.currentItem}") }
        // Eight adapter rows, with the countdown header as row 0 followed by the running session's
        // items.
        waitFor { current()?.view?.findViewById<RecyclerView>(R.id.recycleView)?.adapter?.itemCount == 8 }
        return hall to current()!!.view!!.findViewById<RecyclerView>(R.id.recycleView).laidOut()
    }

    @Test
    fun theRushHallShowsATabASessionWithTheRunningOnesItemsAndCountdown() {
        val (hall, list) = openHall()
        val tabs = (hall.findViewById<SmartTabLayout>(R.id.rushTabLayout).getChildAt(0) as ViewGroup)
        assertEquals(listOf("00:00\n已结束", "10:00\n已结束", "14:00\n抢购中", "20:00\n即将开始"),
            (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // Index 2 is the 14:00 tab, the one running at the pinned 15:00.
        assertEquals(2, hall.findViewById<ViewPager>(R.id.rushViewPager).currentItem)
        val header = list.getChildAt(0)
        assertEquals("距结束", header.findViewById<TextView>(R.id.tvTip).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.countdownView).visibility)
        // Item rows start at child 1, because child 0 is the header checked above.
        val first = list.getChildAt(1)
        assertEquals("极光 拍照手机 A5", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("¥1199.20", first.findViewById<TextView>(R.id.tvPromotionPrice).text.toString())
        // The first item's button offers similar products instead of the rush button that the next
        // row shows.
        assertEquals("看相似", first.findViewById<TextView>(R.id.tvToRush).text.toString())
        assertEquals("马上抢", list.getChildAt(2).findViewById<TextView>(R.id.tvToRush).text.toString())
    }

    @Test
    fun aSoldOutItemListsSimilarProductsOfItsCategory() {
        val (_, list) = openHall()
        // The first row's button is the "similar" action, so tapping it opens the sold-out list.
        list.getChildAt(1).findViewById<View>(R.id.tvToRush).performClick()
        val out = follow(RushOutActivity::class.java)
        val results = out.findViewById<RecyclerView>(R.id.recycleView)
        // Five products of the item's category are expected.
        waitFor { results.adapter!!.itemCount == 5 }
        results.laidOut()
        assertEquals("极光 拍照手机 A5", results.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("星辰 拍照手机 X1", results.getChildAt(1).findViewById<TextView>(R.id.tvTitle).text.toString())
        // Only the started intent is checked; the product screen itself is never built.
        results.getChildAt(1).findViewById<View>(R.id.llItem).performClick()
        val product = nextStarted()!!
        assertEquals("com.qihoo.mall.product.ProductActivity", product.component!!.className)
        assertEquals("1001", product.getStringExtra("id"))
    }
}
