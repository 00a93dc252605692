/*
 * Tests the VIP centre, growth value and VIP savings pages, seeding each user's membership,
 * points, growth, savings and coupons through MallServer.members(). loggedIn gives each test a new
 * user id from a counter, then stores that account and sets AgreementState.agreed. Pages are
 * opened through a JumpActivity action or an ARouter path, and follow builds the activity from the
 * intent that was started. Taps are checked by the intent they start: started asserts its class,
 * and opensPage finds a URL extra by its ending.
 */
package com.qihoo.mall.vip

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.coupon.product.CouponProductListActivity
import com.qihoo.mall.growth.GrowthValueActivity
import com.qihoo.mall.growth.entity.ValueQuest
import com.qihoo.mall.nextStarted
import com.qihoo.mall.points.MyPointsActivity
import com.qihoo.mall.product.ProductActivity
import com.qihoo.mall.saves.VipSavesActivity
import com.qihoo.mall.saves.VipSavesAdapter
import com.qihoo.mall.search.SearchActivity
import com.qihoo.mall.vip.coupons.VipCoupon
import com.qihoo.mall.vip.dialog.VipMarketingDialog
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.browser.BrowserActivity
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
import stubs.server.MallServer

/** The VIP centre, growth value and VIP savings pages, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class VipTest {
    companion object {
        private lateinit var server: MallServer
        /**
         * Starts at 8000 and goes up once per test. It lives in the companion, so ids do not
         * repeat within one run of the class.
         */
        private var users = 8000

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** Each test has a user of its own, since the server keeps membership, growth and coupons per user. */
    private lateinit var qid: String

    @Before
    fun loggedIn() {
        AppStorage.clear()
        qid = (users++).toString()
        AccountStorage.saveAccount(QihooAccount("u", qid, "q", "t", false, null))
        AgreementState.agreed = true
    }

    /**
     * Takes the next started intent, asserts its target class, and builds that activity from it.
     */
    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun started(cls: Class<*>): Intent {
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /**
     * The key of the URL extra is not fixed, so any extra whose text ends with path counts.
     * Intents without extras fail on extras!!.
     */
    private fun Intent.opensPage(path: String) = extras!!.keySet().any { extras!!.get(it).toString().endsWith(path) }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun vipCentre(): VipCenterActivity {
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/VipCenter"))).setup()
        val page = follow(VipCenterActivity::class.java)
        // The coupon list reaching 3 entries is the sign the centre has loaded.
        waitFor { page.findViewById<AdapterView<*>>(R.id.vipCenterCoupons).adapter.count == 3 }
        return page
    }

    private fun coupons(page: Activity) = page.findViewById<AdapterView<*>>(R.id.vipCenterCoupons)

    private fun tapCoupon(page: Activity, id: String) {
        val list = coupons(page)
        // Finds the coupon by its id, not by its position; an absent id throws.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as VipCoupon).coupon_id == id }
        // Clicks the item with a newly made view and an item id of 0.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    @Test
    fun theVipCentreShowsTheMembersInfoRightsCouponsAndGoodsAndLinksToItsPages() {
        // The savings test shows what setVip's numbers mean: the first is days since joining (its
        // join row is dated 30 days ago) and the second is days left (it reads 335 days).
        server.members().setVip(qid, 30, 335)
        server.members().addPoints(qid, 120, "购物奖励")
        server.members().addGrowth(qid, 1500)
        server.members().addSaving(qid, "订单 1001", "1999.00", "50.00")
        val page = vipCentre()
        waitFor { page.text(R.id.vipCenterPoints) == "120" }
        assertEquals("1500", page.text(R.id.vipCenterValue))
        assertEquals("50.00", page.text(R.id.vipCenterSaves))
        // A member sees the info area and no pay area.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.vipInfoArea).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.vipCenterPayArea).visibility)
        waitFor { page.findViewById<AdapterView<*>>(R.id.vipCenterRights).adapter.count == 4 }
        waitFor { page.findViewById<RecyclerView>(R.id.vipCenterProducts).adapter!!.itemCount == 23 }

        page.findViewById<View>(R.id.vipInfoPoints).performClick()
        started(MyPointsActivity::class.java)
        page.findViewById<View>(R.id.vipInfoValue).performClick()
        started(GrowthValueActivity::class.java)
        page.findViewById<View>(R.id.vipInfoSaves).performClick()
        started(VipSavesActivity::class.java)
        page.findViewById<View>(R.id.vipCenterRightsInfo).performClick()
        // The rights info link opens the browser on the help page for VIP rights.
        assertTrue(started(BrowserActivity::class.java).opensPage("/qcms/help/viprights.html"))
    }

    @Test
    fun aNonMemberIsOfferedToJoinAndAMemberToRenew() {
        val page = vipCentre()
        waitFor { page.findViewById<View>(R.id.vipCenterPayArea).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.vipPayButton).performClick()
        assertTrue(started(BrowserActivity::class.java).opensPage("/shop/vipjoin"))

        // A member's coupon is not the non-member's to take: the offer to join comes instead.
        tapCoupon(page, "vip10")
        val offer = ShadowDialog.getLatestDialog() as VipMarketingDialog
        offer.findViewById<View>(R.id.vipDialogOk).performClick()
        assertTrue(started(BrowserActivity::class.java).opensPage("/shop/vipjoin"))
        assertTrue(server.members().couponsOf(qid).isEmpty())

        // A lapsed membership counts as none; a running one is renewed.
        server.members().setVip(qid, 400, -35)
        val lapsed = vipCentre()
        waitFor { lapsed.findViewById<View>(R.id.vipCenterPayArea).visibility == View.VISIBLE }
        server.members().setVip(qid, 30, 335)
        val member = vipCentre()
        waitFor { member.findViewById<View>(R.id.vipCenterContinueArea).visibility == View.VISIBLE }
        // A running member renews through the join page with #isvip added.
        member.findViewById<View>(R.id.vipContinueButton).performClick()
        assertTrue(started(BrowserActivity::class.java).opensPage("/shop/vipjoin#isvip"))
    }

    @Test
    fun aMemberTakesACouponOnceAndItThenOpensWhatItAppliesTo() {
        server.members().setVip(qid, 30, 335)
        val page = vipCentre()
        waitFor { page.findViewById<View>(R.id.vipInfoArea).visibility == View.VISIBLE }
        tapCoupon(page, "vip30")
        // Reads can_take afresh from the adapter on each call, so the waits see the list after the
        // take has reloaded it.
        fun canTake(id: String) = (0 until coupons(page).adapter.count).map { coupons(page).adapter.getItem(it) as VipCoupon }
            .first { it.coupon_id == id }.can_take
        waitFor { canTake("vip30") == false }
        // Only the tapped coupon is granted; vip10 can still be taken.
        assertEquals(setOf("vip30"), server.members().couponsOf(qid).keys)
        assertEquals(true, canTake("vip10"))

        // Taken, each coupon opens by its type: some products, one product, or the whole mall.
        tapCoupon(page, "vip30")
        assertEquals("vip30", started(CouponProductListActivity::class.java).getStringExtra("coupon_id"))
        tapCoupon(page, "vip50")
        waitFor { canTake("vip50") == false }
        tapCoupon(page, "vip50")
        assertEquals("1001", started(ProductActivity::class.java).getStringExtra("id"))
        tapCoupon(page, "vip10")
        waitFor { canTake("vip10") == false }
        tapCoupon(page, "vip10")
        started(SearchActivity::class.java)
    }

    private fun growth(value: Int): GrowthValueActivity {
        server.members().addGrowth(qid, value)
        // Adds value to this test's new user, so the page shows exactly value. It then opens the
        // page by ARouter path from the application context.
        ARouter.getInstance().build("/growth/growthValue").navigation(RuntimeEnvironment.getApplication())
        val page = follow(GrowthValueActivity::class.java)
        waitFor { page.text(R.id.valueNumber) == value.toString() && page.text(R.id.valueLevelName).isNotEmpty() }
        return page
    }

    @Test
    fun growthShowsTheLevelTheProgressToTheNextAndTheQuests() {
        val page = growth(2000)
        assertEquals("白银会员", page.text(R.id.valueLevelName))
        // 2000 is the second level, and 1000 more reaches the third, which begins at 3000.
        assertEquals("距离升级还需要1000成长值", page.text(R.id.valueNext))
        // Level 2 of 4, half way to the third: 40 + 20 + 20 of the bar's 160.
        assertEquals(80, page.findViewById<ProgressBar>(R.id.valueBar).progress)
        assertEquals(listOf("青铜会员", "白银会员", "黄金会员", "钻石会员"),
            listOf(R.id.valueLevelName1, R.id.valueLevelName2, R.id.valueLevelName3, R.id.valueLevelName4).map { page.text(it) })
        val quests = page.findViewById<ListView>(R.id.valueQuest)
        waitFor { quests.adapter.count == 2 }
        assertEquals(listOf("每日签到", "购物"), (0 until quests.adapter.count).map { (quests.adapter.getItem(it) as ValueQuest).title })
        // Tapping the first quest opens the points page.
        quests.performItemClick(quests.adapter.getView(0, null, quests), 0, 0)
        started(MyPointsActivity::class.java)
    }

    @Test
    fun theTopLevelFillsTheBar() {
        // 7000 is at the top level, so there is no next level and the bar shows its full 160.
        val top = growth(7000)
        assertEquals("已是最高等级", top.text(R.id.valueNext))
        assertEquals(160, top.findViewById<ProgressBar>(R.id.valueBar).progress)
    }

    @Test
    fun theSavingsBillListsTheMembershipAndWhatEachOrderSaved() {
        server.members().setVip(qid, 30, 335)
        server.members().addSaving(qid, "订单 1001", "1999.00", "50.00")
        server.members().addSaving(qid, "订单 2004", "1699.00", "50.00")
        ARouter.getInstance().build("/saves/vipSaves").navigation(RuntimeEnvironment.getApplication())
        val page = follow(VipSavesActivity::class.java)
        val bill = page.findViewById<ListView>(R.id.savesDetail).adapter
        // Five rows: the join date, the membership row, the total spent, and one row for each of
        // the two orders.
        waitFor { bill.count == 5 }
        assertEquals("会员剩余335天", page.text(R.id.savesInfo))
        val rows = (0 until bill.count).map { bill.getItem(it) as VipSavesAdapter.VipSaveInfo }
        // The first row is dated 30 days before today, matching setVip's first number, and 3698.00
        // = 1999.00 + 1699.00.
        assertEquals(listOf(java.time.LocalDate.now().minusDays(30).toString(), "已尊享黑金会员服务", "共计消费3698.00", "订单 1001", "订单 2004"), rows.map { it.title })
        assertEquals("加入黑金会员", rows[0].info)
        // The saved total 100.00 = 50.00 + 50.00 from the two orders.
        assertTrue(rows[2].info!!.contains("100.00"))
        page.findViewById<View>(R.id.savesContinue).performClick()
        assertTrue(started(BrowserActivity::class.java).opensPage("/shop/vipjoin#isvip"))
    }
}
