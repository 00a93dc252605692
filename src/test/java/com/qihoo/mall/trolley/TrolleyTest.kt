/*
 * Drives the cart tab of the bundle screen under Robolectric against a MallServer that is started
 * once for the class. The tests cover totals, selection, counts, removal, checkout, coupons and
 * promotion dialogs. Each test seeds the server cart of one fixed account, opens the tab through
 * cartTab, taps views with click, and then polls with waitFor until the shown total or the
 * server's state matches. Rows are read by binding every adapter position into a new holder
 * instead of reading laid-out children, so lines past the screen are seen too. loggedIn resets the
 * account, the server cart, LostRoutes and triggerLastTime before each test, so a test does not
 * rely on what an earlier one left behind.
 */
package com.qihoo.mall.trolley

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.triggerLastTime
import com.qihoo.mall.LostRoutes
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.data.order.OrderInfo
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.ordermanager.dialog.OrderAlertDialog
import com.qihoo.mall.product.ProductActivity
import com.qihoo.mall.submitorder.SubmitOrderActivity
import com.qihoo.mall.takecoupon.TakeCouponDialog
import com.qihoo.mall.trolley.collect.OrderCollectionsActivity
import com.qihoo.mall.trolley.dialog.exchange.ExchangeDialog
import com.qihoo.mall.trolley.dialog.gift.GiftDialog
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.ui.a.AddAccountActivity
import com.qihoo360.accounts.QihooAccount
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class TrolleyTest {
    /**
     * One server serves every test of the class: it is started before the first test and stopped
     * after the last.
     */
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
         * Every test logs in as this id and seeds its cart. Sharing one id across tests relies on
         * the clearCart call in loggedIn.
         */
        private const val QID = "5002"
    }

    @Before
    fun loggedIn() {
        // With this account stored, the cart tab loads this user's cart;
        // theLoggedOutCartTabAsksToLogIn clears it to take the other path.
        AccountStorage.saveAccount(QihooAccount("u", QID, "q", "t", false, null))
        // Empties this user's server cart, so lines added by an earlier test do not change the
        // totals expected here.
        server.clearCart(QID)
        LostRoutes.lost.clear()
        // Zeroes triggerLastTime, as click does before every tap, so no time kept from an earlier
        // test carries over.
        triggerLastTime = 0
    }

    /**
     * Taps the child of view with the given id, zeroing triggerLastTime before each tap. A missing
     * id fails with a NullPointerException on performClick.
     */
    private fun click(view: View, id: Int) {
        triggerLastTime = 0
        view.findViewById<View>(id).performClick()
    }

    /**
     * Rows without a title view, such as headers, yield null and are skipped. If no row matches,
     * first throws, so call this only after waitFor has seen the cart loaded.
     */
    private fun row(cart: View, title: String) = cart.rows().first { it.findViewById<TextView>(R.id.trolleyGoodsTitle)?.text == title }

    /** The cart tab of the bundle screen, once it shows the cart's lines. */
    private fun cartTab(): View {
        // setup runs the activity through create, start, resume and visible before the tab is
        // tapped.
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(R.id.tabTrolley).performClick()
        lateinit var fragment: TrolleyFragment
        // The also stores the fragment in the lateinit before the condition turns true.
        // requireView below therefore runs only on a fragment whose view exists.
        waitFor {
            bundle.supportFragmentManager.fragments.filterIsInstance<TrolleyFragment>().firstOrNull()
                ?.takeIf { it.view != null }?.also { fragment = it } != null
        }
        return fragment.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The rows of a list, each bound as the list binds it. */
    private fun RecyclerView.items(): List<View> {
        val adapter = adapter!!
        // Each call creates and binds new holders without any layout. Views from an earlier call
        // are not updated when the data changes, which is why tests call row again after each
        // change instead of keeping an old row.
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(this, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    /** The rows of the cart list. */
    private fun View.rows(): List<View> = findViewById<RecyclerView>(R.id.trolleyGoodsList).items()

    /** The row of a list (the cart's, a dialog's or the add-on page's) showing title in titleId. */
    private fun View.item(list: Int, titleId: Int, title: String) =
        findViewById<RecyclerView>(list).items().first { it.findViewById<TextView>(titleId)?.text == title }

    /**
     * mapNotNull drops rows that have no title view, such as the invalid-lines header, so only
     * product lines are listed.
     */
    private fun View.titles() = rows().mapNotNull { it.findViewById<TextView>(R.id.trolleyGoodsTitle)?.text?.toString() }

    @Test
    fun theCartTabShowsTheServersCartWithItsTotal() {
        // 2001 costs ¥199.00 (see the one-line tests) and 1001 costs ¥1999.00 (2198 − 199). Here
        // 1999 + 2 × 199 = 2397, and the checkout count 3 counts units, not lines. The expected
        // titles put 2001's line before 1001's even though 1001 was added first.
        server.addToCart(QID, "1001", 1)
        server.addToCart(QID, "2001", 2)
        val cart = cartTab()
        // The total is the sign that the server's cart has reached the tab; the other checks run
        // only after it shows.
        waitFor { cart.text(R.id.trolleyPrice) == "¥2397.00" }
        assertEquals(listOf("星辰 智能摄像机 C1", "星辰 拍照手机 X1"), cart.titles())
        assertEquals("结算(3)", cart.text(R.id.trolleyCheckout))
    }

    @Test
    fun aCartRowHasRoomForItsTitleAndPriceAndTheBarForCheckOut() {
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        val row = row(cart, "星辰 智能摄像机 C1")
        // Measures the row exactly 1080 px wide with unbounded height, then lays it out, so the
        // title and price widths are real values that can be checked for being non-zero.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        row.layout(0, 0, 1080, row.measuredHeight)
        assertTrue(row.findViewById<View>(R.id.trolleyGoodsTitle).width > 0 && row.findViewById<View>(R.id.trolleyGoodsPrice).width > 0)
        assertTrue(cart.findViewById<View>(R.id.trolleyPrice).width > 0 && cart.findViewById<View>(R.id.trolleyCheckout).width > 0)
    }

    @Test
    fun invalidLinesAreCountedInTheirHeaderAndCleared() {
        server.addToCart(QID, "2001", 1)
        // The header counts one invalid item while the total stays ¥199.00, so the 9999 line is
        // not priced and only the 2001 line counts.
        server.addToCart(QID, "9999", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        // The header is the first row that has a tvInvalid view; product rows lack it.
        val header = cart.rows().first { it.findViewById<View>(R.id.tvInvalid) != null }
        assertEquals("失效商品1件", header.text(R.id.tvInvalid))
        assertEquals("清空失效商品", header.text(R.id.tvClearInvalid))
        click(header, R.id.tvClearInvalid)
        // Clearing the invalid lines must leave only the 2001 line on the server.
        waitFor { server.cartOf(QID) == mapOf("2001" to 1) }
    }

    @Test
    fun theCartShowsWhatTheProductPageAdded() {
        val cart = cartTab()
        // Waits for the empty layout so the tab has finished loading before the product page adds
        // to the cart.
        waitFor { cart.findViewById<View>(R.id.trolleyEmptyLayout).visibility == View.VISIBLE }
        AgreementState.agreed = true
        // JumpActivity handles the ProductDetail action; nextStarted then yields the intent it
        // started, and that intent builds the product page.
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ProductDetail?item_id=2001"))).setup()
        val page = Robolectric.buildActivity(ProductActivity::class.java, nextStarted()!!).setup().get()
        waitFor { page.findViewById<TextView>(R.id.productTitle).text.isNotEmpty() }
        page.findViewById<View>(R.id.productAddCart).performClick()
        // Confirms the selection dialog that the add-to-cart button opens.
        ShadowDialog.getLatestDialog().findViewById<View>(com.qihoo.mall.common.R.id.commonSelectionDialogButton).performClick()
        // The server gets the line first. The tab, opened before the add, then shows it without
        // being reopened.
        waitFor { server.cartOf(QID)["2001"] == 1 }
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        assertEquals(listOf("星辰 智能摄像机 C1"), cart.titles())
    }

    @Test
    fun unselectingALineLowersTheTotalAndSelectAllRestoresIt() {
        server.addToCart(QID, "1001", 1)
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥2198.00" }
        // Unticking the phone line leaves only the camera's ¥199.00 and a checkout count of 1.
        click(row(cart, "星辰 拍照手机 X1"), R.id.trolleyGoodsCheckBoxClicker)
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        assertEquals("结算(1)", cart.text(R.id.trolleyCheckout))
        click(cart, R.id.trolleySelectAll)
        waitFor { cart.text(R.id.trolleyPrice) == "¥2198.00" }
    }

    @Test
    fun plusRaisesTheCountAndTheDialogSetsIt() {
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        // Plus raises the count to 2, so 2 × 199 = 398, and the server stores the new count too.
        click(row(cart, "星辰 智能摄像机 C1"), R.id.trolleyGoodsCounterIncrease)
        waitFor { cart.text(R.id.trolleyPrice) == "¥398.00" }
        assertEquals(2, server.cartOf(QID)["2001"])

        // Tapping the number opens a dialog in which the count is typed.
        click(row(cart, "星辰 智能摄像机 C1"), R.id.trolleyGoodsCounterNumber)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<EditText>(R.id.etNumber).setText("5")
        dialog.findViewById<View>(R.id.tvSure).performClick()
        // Advances the main looper's clock 200 ms so that tasks posted with a delay after tvSure
        // run before polling. 5 × 199 gives ¥995.00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        waitFor { cart.text(R.id.trolleyPrice) == "¥995.00" }
        assertEquals(5, server.cartOf(QID)["2001"])
    }

    @Test
    fun deletingAndMovingToFavouritesTakeTheLineOut() {
        server.addToCart(QID, "1001", 1)
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥2198.00" }
        click(row(cart, "星辰 拍照手机 X1"), R.id.trolleyGoodsDelete)
        // The test expects the line to go, so the alert's left button is the one that confirms the
        // delete.
        ShadowDialog.getLatestDialog().findViewById<View>(com.qihoo.mall.common.R.id.commonAlertLeft).performClick()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        assertEquals(listOf("星辰 智能摄像机 C1"), cart.titles())

        // Moving to favourites removes the line with no dialog. The cart becomes empty and the
        // server's favourites gain 2001.
        click(row(cart, "星辰 智能摄像机 C1"), R.id.trolleyGoodsMoveToFavorite)
        waitFor { cart.findViewById<View>(R.id.trolleyEmptyLayout).visibility == View.VISIBLE }
        assertTrue(server.cartOf(QID).isEmpty())
        assertTrue(server.products().favouritesOf(QID).contains("2001"))
    }

    /** The order form (/submitOrder/submitOrder) the app started, once it has. */
    private fun orderForm(): Intent {
        // Keeps the first intent nextStarted yields and waits until its component is
        // SubmitOrderActivity; started!! is non-null once the wait ends.
        var started: Intent? = null
        waitFor { (started ?: nextStarted())?.also { started = it }?.component?.className == SubmitOrderActivity::class.java.name }
        return started!!
    }

    @Test
    fun checkingOutASoldOutLineShowsTheAlertAndGoodLinesReachTheOrderForm() {
        server.addToCart(QID, "1001", 1)
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥2198.00" }
        // Stock drops to 0 only after the cart loaded, so the line still counts in the total and
        // the sold-out state appears only at checkout.
        server.catalogue().setStock("2001", 0)
        try {
            click(cart, R.id.trolleyCheckout)
            waitFor { ShadowDialog.getLatestDialog() is OrderAlertDialog }
            val alert = ShadowDialog.getLatestDialog().window!!.decorView
            // Measures the alert's decor view 1080 px wide and at most 2000 px high, then lays it
            // out, before its views are read.
            alert.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            alert.layout(0, 0, 1080, alert.measuredHeight)
            assertEquals("星辰 智能摄像机 C1", alert.text(com.qihoo.mall.ordermanager.R.id.orderManagerProductTitle))
            // Continuing past the alert goes on with the lines that can still be bought.
            alert.findViewById<View>(com.qihoo.mall.ordermanager.R.id.orderManagerContinue).performClick()
            orderForm()
        } finally {
            // Restores the stock even when an assertion fails, because the class's later tests
            // share this server.
            server.catalogue().setStock("2001", 20)
        }
        // The last order on the server holds only 1001 × 1, so the sold-out camera line was left
        // out.
        assertEquals(mapOf("1001" to 1), server.products().orders().last()["items"])
    }

    @Test
    fun anEmptyCartLinksHome() {
        val cart = cartTab()
        waitFor { cart.findViewById<View>(R.id.trolleyEmptyLayout).visibility == View.VISIBLE }
        click(cart, R.id.trolleyShopping)
        val next = nextStarted()!!
        assertEquals(BundleActivity::class.java.name, next.component!!.className)
        // The default of −1 tells a missing tab extra apart from the expected 0.
        assertEquals(0, next.getIntExtra("tab", -1))
    }

    private fun jump(action: String) {
        AgreementState.agreed = true
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/$action"))).setup()
    }

    @Test
    fun updateCartReloadsTheCartAndUpdateCartNumTheBadge() {
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        val bundle = cart.context as BundleActivity
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        // The server now holds 3 units of 2001, and UpdateCart brings the shown total to 3 × 199 =
        // 597.
        server.addToCart(QID, "2001", 2)
        jump("UpdateCart")
        waitFor { cart.text(R.id.trolleyPrice) == "¥597.00" }

        server.addToCart(QID, "1001", 1)
        // The badge reads 3 + 1 = 4 units after UpdateCartNum; the cart total is not awaited here.
        jump("UpdateCartNum")
        waitFor { bundle.findViewById<TextView>(R.id.tabTrolleyNotify).text == "4" }
    }

    @Test
    fun theLoggedOutCartTabAsksToLogIn() {
        AccountStorage.clearAccount()
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(R.id.tabTrolley).performClick()
        assertEquals(AddAccountActivity::class.java.name, nextStarted()!!.component!!.className)
        // takeIf maps item 0 to null, so the assertion passes only while the pager stays on its
        // first tab; any other item shows up in the failure message.
        assertNull(bundle.findViewById<View>(R.id.bundleViewPager).let { (it as androidx.viewpager.widget.ViewPager).currentItem }.takeIf { it != 0 })
    }

    @Test
    fun takingAShopCouponMarksItTaken() {
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        click(cart.rows().first { it.findViewById<View>(R.id.tvTakeCoupon) != null }, R.id.tvTakeCoupon)
        val coupons = (ShadowDialog.getLatestDialog() as TakeCouponDialog).findViewById<RecyclerView>(com.qihoo.mall.takecoupon.R.id.couponDialogList)
        // Waits for more than one entry in the coupon dialog's list before tapping.
        waitFor { coupons.adapter!!.itemCount > 1 }
        // measure(0, 0) is unspecified in both directions. The layout into 1000 × 2000 makes the
        // RecyclerView create children, so getChildAt(0) exists.
        coupons.measure(0, 0)
        coupons.layout(0, 0, 1000, 2000)
        coupons.getChildAt(0).findViewById<View>(com.qihoo.mall.common.R.id.commonCouponUse).performClick()
        waitFor {
            // Lays the list out again on each poll so the first child is rebound after the take;
            // the visible tag marks the coupon as taken.
            coupons.layout(0, 0, 1000, 2000)
            coupons.getChildAt(0).findViewById<View>(com.qihoo.mall.common.R.id.commonCouponTag).visibility == View.VISIBLE
        }
    }

    /**
     * Null when no toast was shown or the toast has no custom view with this TextView.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    /**
     * The add-on page of the promotion shown on the cart's row of title, once the cart that its
     * start reloads (which the page passes over) has come: the cart tab shows its total again.
     */
    private fun addOnPage(cart: View, title: String): OrderCollectionsActivity {
        val total = cart.text(R.id.trolleyPrice)
        click(row(cart, title), R.id.trolleyPromotionAction)
        // Blanking the total makes the wait below see the reload. Otherwise the old text would
        // match at once and the test would go on before the reloaded cart arrived.
        cart.findViewById<TextView>(R.id.trolleyPrice).text = ""
        // The promotion action started the add-on page's intent, which nextStarted hands over for
        // building.
        val page = Robolectric.buildActivity(OrderCollectionsActivity::class.java, nextStarted()!!).setup().get()
        waitFor { cart.text(R.id.trolleyPrice) == total }
        return page
    }

    @Test
    fun changingALinesPromotionMovesItToTheOther() {
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        assertEquals("满赠", row(cart, "星辰 智能摄像机 C1").text(R.id.trolleyPromotionType))
        click(row(cart, "星辰 智能摄像机 C1"), R.id.changePromotion)
        val dialog = ShadowDialog.getLatestDialog()
        // Ticks the mark-up promotion in the change dialog's list; confirming must change the
        // row's promotion label.
        dialog.window!!.decorView.item(R.id.promotionList, R.id.tvPromotionTitle, "满200元加价换购耳机").findViewById<View>(R.id.checkBox).performClick()
        dialog.findViewById<View>(R.id.tvSure).performClick()
        waitFor { row(cart, "星辰 智能摄像机 C1").text(R.id.trolleyPromotionType) == "换购" }
    }

    @Test
    fun theGiftPromotionsAddOnPageOpensTheGiftDialogWhereAGiftIsPicked() {
        server.addToCart(QID, "2001", 2)
        val cart = cartTab()
        // Two cameras, 2 × 199 = 398, reach the gift promotion, so the add-on page opens
        // GiftDialog by itself.
        waitFor { cart.text(R.id.trolleyPrice) == "¥398.00" }
        addOnPage(cart, "星辰 智能摄像机 C1")
        val dialog = ShadowDialog.getLatestDialog() as GiftDialog
        dialog.window!!.decorView.item(R.id.giftList, R.id.trolleyGoodsTitle, "远航 车载充电器").findViewById<View>(R.id.trolleyGoodsCheckBox).performClick()
        dialog.findViewById<View>(R.id.tvSure).performClick()
        waitFor { toast() == "赠品已成功加入购物车" }
        waitFor { row(cart, "星辰 智能摄像机 C1").findViewById<RecyclerView>(R.id.trolleyPromotionGiftList).adapter!!.itemCount == 1 }
        // The picked gift adds one entry to the row's gift list but nothing to the total.
        assertEquals("¥398.00", cart.text(R.id.trolleyPrice))
    }

    /** The cart of two bands (reaching their mark-up promotion) and its mark-up dialog with a headset picked. */
    private fun markupPicked(): Pair<View, ExchangeDialog> {
        // Two bands at ¥199.00 each give ¥398.00, enough for their mark-up promotion.
        server.addToCart(QID, "3004", 2)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥398.00" }
        addOnPage(cart, "远航 运动手环 4")
        val dialog = ShadowDialog.getLatestDialog() as ExchangeDialog
        // Waits for more than two entries before ticking the headset by its check area. The dialog
        // is returned unconfirmed, so each caller decides what follows.
        waitFor { dialog.findViewById<RecyclerView>(R.id.exchangeList).adapter!!.itemCount > 2 }
        dialog.window!!.decorView.item(R.id.exchangeList, R.id.trolleyGoodsTitle, "星辰 蓝牙耳机 Air").findViewById<View>(R.id.trolleyGoodsCheckArea).performClick()
        return cart to dialog
    }

    @Test
    fun theMarkupPromotionsAddOnPageOpensTheMarkupDialogWhereAnItemIsBoughtAndOrdered() {
        val (cart, dialog) = markupPicked()
        dialog.findViewById<View>(R.id.tvSure).performClick()
        // 547.50 − 398.00 = 149.50 is the headset's mark-up price added to the total.
        waitFor { cart.text(R.id.trolleyPrice) == "¥547.50" }
        click(cart, R.id.trolleyCheckout)
        // The checkout intent carries an OrderInfo under "order". Its price string and its
        // exchanges list must match the cart.
        val order = orderForm().getParcelableExtra<OrderInfo>("order")!!
        assertEquals("547.50", order.price)
        assertEquals(listOf("星辰 蓝牙耳机 Air"), order.promotionExchanges!!.map { it.title })
    }

    @Test
    fun theAddOnPageAddsAnItemIntoItsPromotion() {
        server.addToCart(QID, "3004", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        val page = addOnPage(cart, "远航 运动手环 4")
        // One band at ¥199.00 is 1.00 short of the 200 mark that the message names.
        assertEquals("还差1.00元可参加满200元加价换购耳机", page.findViewById<TextView>(R.id.tvTopMessage).text.toString())
        waitFor { page.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 3 }
        // Adding the camera (¥199.00) from the page brings the cart to 398, past the mark. The top
        // message, the toast, the server cart and the tab's total must all follow.
        click(page.window.decorView.item(R.id.recyclerView, R.id.tvTitle, "星辰 智能摄像机 C1"), R.id.ivAddTrolley)
        waitFor { page.findViewById<TextView>(R.id.tvTopMessage).text == "已满足满200元加价换购耳机" }
        assertEquals("加入购物车成功", toast())
        assertEquals(1, server.cartOf(QID)["2001"])
        waitFor { cart.text(R.id.trolleyPrice) == "¥398.00" }
    }

    @Test
    fun giftsCanOnlyBeLookedAtBelowThePromotionsSumAndAreLimitedAboveIt() {
        server.addToCart(QID, "2001", 1)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥199.00" }
        val page = addOnPage(cart, "星辰 智能摄像机 C1")
        // Below the mark, opening the add-on page shows no gift dialog by itself.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("查看赠品", page.findViewById<TextView>(R.id.tvToGift).text.toString())
        click(page.window.decorView, R.id.tvToGift)
        val looking = ShadowDialog.getLatestDialog() as GiftDialog
        val gift = looking.window!!.decorView.item(R.id.giftList, R.id.trolleyGoodsTitle, "远航 车载充电器").findViewById<CheckBox>(R.id.trolleyGoodsCheckBox)
        // Below the mark, ticking a gift gives a toast and leaves the box unticked.
        gift.performClick()
        assertEquals("未满足条件，不可领取赠品", toast())
        assertEquals(false, gift.isChecked)

        // A second camera reaches the mark, so the reopened add-on page shows the dialog itself.
        server.addToCart(QID, "2001", 1)
        jump("UpdateCart")
        waitFor { cart.text(R.id.trolleyPrice) == "¥398.00" }
        addOnPage(cart, "星辰 智能摄像机 C1")
        val taking = ShadowDialog.getLatestDialog() as GiftDialog
        val gifts = taking.window!!.decorView.findViewById<RecyclerView>(R.id.giftList).items()
        // Ticking every gift keeps only one, with a toast naming the limit of 1 and a count of one
        // picked.
        gifts.forEach { it.findViewById<View>(R.id.trolleyGoodsCheckBox).performClick() }
        assertEquals("最多可选1件商品", toast())
        assertEquals("已选1件", taking.findViewById<TextView>(R.id.tvCount).text.toString())
    }

    @Test
    fun aMarkupItemIsRefusedOnceThePromotionIsNoLongerReached() {
        val (_, dialog) = markupPicked()
        // With the band's stock at 0, confirming the already picked headset gets a toast that the
        // promotion's condition is unmet, and the dialog stays open.
        server.catalogue().setStock("3004", 0)
        try {
            dialog.findViewById<View>(R.id.tvSure).performClick()
            waitFor { toast() == "未满足活动条件" }
        } finally {
            // Restores the band's stock for later tests even when the wait fails.
            server.catalogue().setStock("3004", 20)
        }
        assertTrue(dialog.isShowing)
    }
}
