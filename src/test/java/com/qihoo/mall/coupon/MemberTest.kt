/*
 * Drives the member screens through deep links opened by JumpActivity and through ARouter paths,
 * checking what they show against the member state MallServer keeps. After each navigation, follow
 * takes the next started intent and builds that activity. The server is started once for the
 * class, and each test logs in a fresh qid so points and coupons from one test never reach
 * another. The pop-up tests work by counting the pop-ups the server has served: the @After records
 * that count, and startedApp waits past the start's own pop-up request before switching campaigns
 * and asking again.
 */
package com.qihoo.mall.coupon

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.checkin.CheckInActivity
import com.qihoo.mall.checkin.entity.Date
import com.qihoo.mall.common.iService.IMarketing
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.common.ui.list.HeaderFooterAdapter
import com.qihoo.mall.coupon.product.CouponProductListActivity
import com.qihoo.mall.data.coupon.Coupon
import com.qihoo.mall.data.points.Point
import com.qihoo.mall.dialog.coupon.CouponDialog
import com.qihoo.mall.dialog.image.ImageDialog
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.entry.bundle.model.BottomTabConfig
import com.qihoo.mall.nextStarted
import com.qihoo.mall.points.MyPointsActivity
import com.qihoo.mall.product.ProductActivity
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.browser.BrowserActivity
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.QihooAccount
import org.greenrobot.eventbus.EventBus
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer
import java.text.SimpleDateFormat
import java.util.Locale

/** The member pages (coupons, points, check-in) and the campaign pop-ups, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MemberTest {
    companion object {
        private lateinit var server: MallServer
        /**
         * The counter lives in the companion so it keeps counting across test instances. Each
         * test, and the second user in the pop-up test, takes the next value from 7000 up.
         */
        private var users = 7000
        /** Pop-ups served before this test's app started. */
        private var servedBefore = 0

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** Each test has a user of its own, since the server keeps points and coupons per user. */
    private lateinit var qid: String

    @Before
    fun loggedIn() {
        // AppStorage is cleared before each login so nothing an earlier test stored carries over.
        AppStorage.clear()
        qid = (users++).toString()
        AccountStorage.saveAccount(QihooAccount("u", qid, "q", "t", false, null))
        AgreementState.agreed = true
    }

    @After
    fun noteServed() {
        // Bundle screens are destroyed before the served count is read, so none of them is still
        // listening when the next test starts.
        bundles.forEach { it.destroy() }
        servedBefore = server.members().popupsServed()
    }

    /**
     * follow fails if no activity was started, because of the !!. It also fails if the next
     * started intent targets another class, and otherwise builds and sets up exactly that intent.
     */
    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun jump(url: String) {
        // Only JumpActivity is set up here; the screen it starts is picked up afterwards by
        // follow.
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun myCouponsOpenOnTheJumpsTabAndListTheUsersCouponsByStatus() {
        // Four coupons are given and post8 is then used, so the status tabs split them as the
        // assertions below expect.
        listOf("phone10", "all5", "post8", "old20").forEach { server.members().giveCoupon(qid, it) }
        server.members().useCoupon(qid, "post8")
        jump("iotmall://jump/MyCoupon?tab_id=1")
        val page = follow(MyCouponActivity::class.java)
        // tab_id=1 in the link makes the pager open on page 1.
        assertEquals(1, page.findViewById<ViewPager>(R.id.couponViewPager).currentItem)

        val lists = page.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>()
            .associate { it.requireArguments().getInt("coupon_tab") to it.requireView().findViewById<RecyclerView>(R.id.recycleView) }
        fun ids(tab: Int) = (lists.getValue(tab).adapter as HeaderFooterAdapter<*>).getItems().map { (it as Coupon).id }
        // The lists load on their own, so the test waits until every fragment's list has items
        // before comparing ids.
        waitFor { lists.keys.all { ids(it).isNotEmpty() } }
        assertEquals(listOf("phone10", "all5"), ids(0))
        assertEquals(listOf("post8"), ids(2))
        assertEquals(listOf("old20"), ids(3))
    }

    @Test
    fun aCouponTakenOnAProductPageIsInMyCouponsFromToday() {
        jump("iotmall://jump/ProductDetail?item_id=3001")
        val product = follow(ProductActivity::class.java)
        waitFor { product.text(com.qihoo.mall.product.R.id.productTitle).isNotEmpty() }
        product.findViewById<View>(com.qihoo.mall.product.R.id.productCoupons).performClick()
        val coupons = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(com.qihoo.mall.takecoupon.R.id.couponDialogList)
        waitFor { coupons.adapter!!.itemCount > 1 }
        // measure and layout make the RecyclerView create its child views; without them
        // getChildAt(0) would find no row.
        coupons.measure(0, 0)
        coupons.layout(0, 0, 1000, 2000)
        coupons.getChildAt(0).findViewById<View>(com.qihoo.mall.common.R.id.commonCouponUse).performClick()
        // The coupon is taken on the server asynchronously, so the test waits until it appears
        // among the user's coupons.
        waitFor { server.members().couponsOf(qid).isNotEmpty() }

        jump("iotmall://jump/MyCoupon?tab_id=0")
        val list = follow(MyCouponActivity::class.java).supportFragmentManager.fragments.filterIsInstance<CouponListFragment>()
            .first { it.requireArguments().getInt("coupon_tab") == 0 }.requireView().findViewById<RecyclerView>(R.id.recycleView)
        waitFor { (list.adapter as HeaderFooterAdapter<*>).getItems().isNotEmpty() }
        val coupon = (list.adapter as HeaderFooterAdapter<*>).getItems().single() as Coupon
        assertEquals("3001-1", coupon.id)
        // The taken coupon's start date is today, in yyyy.MM.dd format with Locale.ROOT.
        assertEquals(SimpleDateFormat("yyyy.MM.dd", Locale.ROOT).format(java.util.Date()), coupon.start)
    }

    @Test
    fun aCouponsProductListShowsTheProductsItAppliesToAndOpensThem() {
        // The coupon_id extra names the coupon whose products the list shows, here the old20
        // coupon given in no earlier step of this test.
        ARouter.getInstance().build("/coupon/productList").withString("coupon_id", "old20").navigation(RuntimeEnvironment.getApplication())
        val page = follow(CouponProductListActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        val product = nextStarted()!!
        assertEquals(ProductActivity::class.java.name, product.component!!.className)
        // The first row may be either of the two products, so either id is accepted.
        assertTrue(listOf("2004", "2005").contains(product.getStringExtra("id")))
    }

    @Test
    fun myPointsShowTheBalanceAndHistoryAndCheckingInOnceADayAddsPoints() {
        // 100 added and 30 spent give the balance of 70 the page must show.
        server.members().addPoints(qid, 100, "购物奖励")
        server.members().addPoints(qid, -30, "积分兑换")
        jump("iotmall://jump/MyPoint")
        val points = follow(MyPointsActivity::class.java)
        waitFor { points.text(R.id.myPoints) == "70" }
        val history = points.findViewById<ListView>(R.id.pointsList).adapter
        // History is listed newest first: the spend of 30, then the reward of 100.
        assertEquals(listOf("积分兑换", "购物奖励"), (0 until history.count).map { (history.getItem(it) as Point).description })
        assertEquals("签到", points.text(R.id.tvCheckIn))

        // The check-in page marks today once the server's calendar is in, and checking in shows the reward.
        points.findViewById<View>(R.id.tvCheckIn).performClick()
        val checkIn = follow(CheckInActivity::class.java)
        val calendar = checkIn.findViewById<GridView>(R.id.gvCalendar).adapter
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(java.util.Date())
        // The calendar cell for today is the one flagged today, or the one whose date equals today
        // as yyyyMMdd in the default locale.
        fun day() = (0 until calendar.count).map { calendar.getItem(it) as Date }.first { it.today || it.date == today }
        waitFor { calendar.count > 0 }
        assertFalse(day().checked)
        checkIn.findViewById<View>(R.id.ivCheckIn).performClick()
        waitFor { ShadowDialog.getLatestDialog() is ImageDialog }
        // The check-in is confirmed by the reward image dialog, and then by today's cell becoming
        // checked.
        waitFor { day().checked }
        assertFalse(checkIn.findViewById<View>(R.id.ivCheckIn).isEnabled)
        // 70 plus the check-in reward of 5 gives 75 on the server.
        assertEquals(75, server.members().balanceOf(qid))
        // The points page hears of it and shows the new balance and history.
        waitFor { points.text(R.id.myPoints) == "75" }
        assertEquals("签到奖励", (points.findViewById<ListView>(R.id.pointsList).adapter.getItem(0) as Point).description)

        // A second check-in the same day is refused by the server.
        Thread.sleep(900)
        checkIn.findViewById<View>(R.id.ivCheckIn).performClick()
        // The refusal appears only as a toast, read from the text view inside the toast's custom
        // view.
        waitFor { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text == "今天已经签到过了" }
        // The refused check-in leaves the balance at 75.
        assertEquals(75, server.members().balanceOf(qid))
    }

    /** The bundle screen once the start's tab config (here without icons) is in. */
    private fun bundle(): BundleActivity {
        // Posting it as sticky lets the BundleActivity built next receive it when it registers,
        // even though it was posted first.
        EventBus.getDefault().postSticky(BottomTabConfig(null, null, null))
        // Each controller is kept so the @After can destroy it.
        return Robolectric.buildActivity(BundleActivity::class.java).setup().also { bundles.add(it) }.get()
    }

    /** Bundle screens listen on the app-wide event bus until they are destroyed. */
    private val bundles = mutableListOf<ActivityController<BundleActivity>>()

    private fun startedApp(campaign: String) {
        // The pop-up the start asked for before this test set the campaign: let it land first.
        waitFor { server.members().popupsServed() > servedBefore }
        Thread.sleep(300)
        // The sleep and idle let that first response be handled on the main thread before the
        // campaign changes under it.
        shadowOf(Looper.getMainLooper()).idle()
        server.members().setCampaign(campaign)
        // The count is taken before the new request, so the wait below sees this request being
        // served.
        val served = server.members().popupsServed()
        // As the start does, now that the server runs this campaign.
        ARouter.getInstance().navigation(IMarketing::class.java).loadPopData(RuntimeEnvironment.getApplication())
        waitFor { server.members().popupsServed() > served }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCampaignPopUpShowsOnceADayForEachUserAndItsTapOpensItsPage() {
        startedApp("promote")
        bundle()
        waitFor { ShadowDialog.getLatestDialog() is ImageDialog }
        val popup = ShadowDialog.getLatestDialog() as ImageDialog
        popup.findViewById<View>(com.qihoo.mall.dialog.R.id.image).performClick()
        // Past the permission requests the bundle screen made.
        val page = generateSequence { nextStarted() }.first { it.component != null }
        assertEquals(BrowserActivity::class.java.name, page.component!!.className)
        // Some extra of the started browser page ends with the help page path.
        assertTrue(page.extras!!.keySet().any { page.extras!!.get(it).toString().endsWith("/qcms/help/couponrule.html") })

        // The same user's next start that day: no pop-up.
        val shown = ShadowDialog.getShownDialogs().size
        bundle()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        // Another user the same day sees it.
        AccountStorage.saveAccount(QihooAccount("v", (users++).toString(), "q", "t", false, null))
        bundle()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one more dialog is shown for the second user.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theCouponCampaignGivesItsCouponsAndListsThemInTheCouponDialog() {
        startedApp("newusercoupon")
        bundle()
        waitFor { ShadowDialog.getLatestDialog() is ImageDialog }
        (ShadowDialog.getLatestDialog() as ImageDialog).findViewById<View>(com.qihoo.mall.dialog.R.id.image).performClick()
        waitFor { ShadowDialog.getLatestDialog() is CouponDialog }
        val coupons = ShadowDialog.getLatestDialog().findViewById<ListView>(com.qihoo.mall.dialog.R.id.lvCoupon).adapter
        assertEquals(listOf("new30", "new50"), (0 until coupons.count).map { (coupons.getItem(it) as Coupon).id })
        // Every coupon the dialog lists has usable equal to "0".
        assertTrue((0 until coupons.count).all { (coupons.getItem(it) as Coupon).usable == "0" })
        // The server has given both campaign coupons to this user.
        assertEquals(setOf("new30", "new50"), server.members().couponsOf(qid).keys)
    }
}
