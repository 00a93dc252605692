/*
 * Drives the payment flow under Robolectric from a logged-in account's cart to the screen the app
 * ends on. Each test logs in under a fresh account id and seeds the server with an address and a
 * one-item cart. It then walks from the cart tab through the order form to the payment page, and
 * checks both the landing screen and the order status the server holds. The companion object
 * starts one MallServer for the whole class and stops it after the last test, so the tests share
 * it and are kept apart only by their account ids. Navigation is followed by building each
 * Activity from the Intent the app started, and wallet answers are handed back to the starting
 * Activity with receiveResult.
 */
package com.qihoo.mall.pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.triggerLastTime
import com.qihoo.mall.LostRoutes
import com.qihoo.mall.ads.ui.AdsLayout
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.order.MyOrderActivity
import com.qihoo.mall.pay.payment.OrderPayActivity
import com.qihoo.mall.payresult.fail.PayFailActivity
import com.qihoo.mall.payresult.success.PaySuccessActivity
import com.qihoo.mall.submitorder.SubmitOrderActivity
import com.qihoo.mall.trolley.TrolleyFragment
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.browser.BrowserActivity
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo.mall.web.view.js.JsBridge
import com.qihoo360.accounts.QihooAccount
import com.qihoo360pp.wallet.QPWalletPlugin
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

/** Paying an order saved from the cart, against the stand-in server and the wallet plugin's stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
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
         * Shared by every test in the class; loggedIn increments it before each test, so the first
         * test runs as 9001, the next as 9002, and one test's server-side cart, address and orders
         * never match another's qid.
         */
        private var qid = 9000
    }

    @Before
    fun loggedIn() {
        qid++
        AccountStorage.saveAccount(QihooAccount("u", qid.toString(), "q", "t", false, null))
        LostRoutes.lost.clear()
        // Reset together with the account so that this shared top-level value, if an earlier test
        // changed it, does not carry into this one.
        triggerLastTime = 0
    }

    /** The next screen the app starts that is a cls, built from its Intent as Android would. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        var started: Intent? = null
        // A started Intent for any other class is dropped by takeIf and the next one is tried;
        // once a match is stored in started, the elvis keeps it, so later checks take no further
        // Intents.
        waitFor { (started ?: nextStarted()?.takeIf { it.component?.className == cls.name })?.also { started = it } != null }
        // The matched Intent is used as it stands, so the Activity reads the same extras the app
        // put in when it started the screen.
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    /** The payment page that submitting the cart's order (one camera, ¥199.00) opens; and the order. */
    private fun payPage(): Pair<OrderPayActivity, MutableMap<String, Any?>> {
        // Seeds this account's address and one unit of product 2001 on the server before any
        // screen opens, so the cart tab reads them when it loads.
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "北京", "北京市", "朝阳区", "一号")
        server.addToCart(qid.toString(), "2001", 1)
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(com.qihoo.mall.trolley.R.id.tabTrolley).performClick()
        lateinit var cart: View
        // The cart fragment appears only after the tab click and fills from the server later, so
        // its view is taken only once its total reads ¥199.00.
        waitFor {
            bundle.supportFragmentManager.fragments.filterIsInstance<TrolleyFragment>().firstOrNull()
                ?.view?.takeIf { it.findViewById<TextView>(com.qihoo.mall.trolley.R.id.trolleyPrice).text == "¥199.00" }
                ?.also { cart = it } != null
        }
        cart.findViewById<View>(com.qihoo.mall.trolley.R.id.trolleyCheckout).performClick()
        follow(SubmitOrderActivity::class.java).findViewById<View>(R.id.submitOrderSubmit).performClick()
        val pay = follow(OrderPayActivity::class.java)
        // Picks the newest order on the server that carries this test's qid, so orders left by
        // earlier tests in the shared server are skipped.
        return pay to server.products().orders().last { it["qid"] == qid.toString() }
    }

    /** Taps pay and follows the app to the wallet plugin's payment screen. */
    private fun payAtTheWallet(pay: OrderPayActivity): Activity {
        pay.findViewById<View>(R.id.btnPay).performClick()
        // The returned wallet screen's result code and result Intent are what the tests hand back
        // to the payment page.
        return follow(QPWalletPlugin.PayActivity::class.java)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun payingThroughTheWalletStandInEndsOnTheFailureScreenAndTheOrderStaysUnpaid() {
        val (pay, order) = payPage()
        assertEquals("订单号：${order["id"]}", pay.text(R.id.tvOrderId))
        assertEquals("¥199.00", pay.text(R.id.tvAmount))
        // The list fills after the page appears, so its count of two rows is waited for rather
        // than asserted at once.
        waitFor { pay.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }

        val wallet = payAtTheWallet(pay)
        // The test never acts on the wallet screen, so that screen's own result code and Intent
        // are delivered unchanged, and the app must treat this answer as a failed payment.
        shadowOf(pay).receiveResult(wallet.intent, shadowOf(wallet).resultCode, shadowOf(wallet).resultIntent)
        val fail = follow(PayFailActivity::class.java)
        assertEquals(order["id"], fail.intent.getStringExtra("order_id"))
        // The failure screen receives the amount without the ¥ sign that the payment page shows.
        assertEquals("199.00", fail.intent.getStringExtra("amount"))
        assertTrue(pay.isFinishing)
        // The status is read from the order map after the flow; no payment was recorded on the
        // server, so it stays unpaid.
        assertEquals("unpaid", order["status"])
    }

    @Test
    fun aPaidOrderEndsOnTheSuccessScreenWithItsRecommendationsAndGridAds() {
        val (pay, order) = payPage()
        val wallet = payAtTheWallet(pay)
        // The test plays a wallet that took the money: the billing service reports the order paid,
        // and the wallet's screen answers so.
        server.pay().payOrder(order["id"] as String)
        // 100 is the code toStatusCode gives for server state 1, as the last test in this class
        // checks.
        shadowOf(pay).receiveResult(wallet.intent, Activity.RESULT_OK, Intent().putExtra("pay_state", 100))

        val success = follow(PaySuccessActivity::class.java)
        val list = success.findViewById<RecyclerView>(R.id.rvRecommend)
        // The header, then the seven hot products.
        waitFor { list.adapter!!.itemCount == 8 && list.childCount > 0 }
        // Header and products arrive together, and childCount > 0 was also awaited, so the first
        // laid-out child is the header row.
        val header = list.getChildAt(0)
        assertEquals("199.00", header.findViewById<TextView>(R.id.tvAmount).text.toString())
        assertEquals(order["id"], header.findViewById<TextView>(R.id.tvOrderId).text.toString())
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.tvOrderTime).visibility)
        val ads = header.findViewById<AdsLayout>(R.id.layoutAds)
        // The ads fill separately from the header, so their count of two is waited for.
        waitFor { ads.adapter!!.itemCount == 2 }
        assertEquals("paid", order["status"])

        // The paid order's lucky draw: its picture opens the draw's page.
        val draw = ShadowDialog.getLatestDialog()
        assertTrue(draw.isShowing)
        draw.findViewById<View>(R.id.image).performClick()
        val page = follow(BrowserActivity::class.java)
        assertTrue(page.intent.getStringExtra("url")!!.contains("/sale/luckdraw.html?token=D${order["id"]}"))
    }

    @Test
    fun retryingFromTheFailureScreenOpensThePaymentOfTheSameOrderFromItsOrigin() {
        // Opens the failure screen by its route with order O7 and amount 9.90 but no order_from
        // extra, which the retry then has to supply.
        ARouter.getInstance().build("/payResult/fail").withString("order_id", "O7").withString("amount", "9.90")
            .navigation(RuntimeEnvironment.getApplication())
        val fail = follow(PayFailActivity::class.java)
        fail.findViewById<View>(R.id.tvRePay).performClick()
        val again = follow(OrderPayActivity::class.java)
        assertEquals("O7", again.intent.getStringExtra("order_id"))
        assertEquals("9.90", again.intent.getStringExtra("amount"))
        // A page opened without its origin counts as opened from the order form.
        assertEquals("order_from_submit", again.intent.getStringExtra("order_from"))
        // The failure screen closes once it has started the retry.
        assertTrue(fail.isFinishing)
    }

    @Test
    fun leavingUnpaidAsksFirstAndOnlyAnOrderFromTheFormGoesOnToTheOrderList() {
        val (pay, _) = payPage()
        // The first back press opens a confirmation dialog instead of closing the page.
        pay.onBackPressed()
        assertFalse(pay.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNegative).performClick()
        // For a page reached from the order form, the negative button opens the order list on tab
        // 1.
        assertEquals(1, follow(MyOrderActivity::class.java).intent.getIntExtra("order_tab", -1))
        assertTrue(pay.isFinishing)

        // Cleared so the isEmpty check below sees only what the second page records.
        LostRoutes.lost.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderPayActivity::class.java)
            .putExtra("order_id", "O7").putExtra("amount", "9.90").putExtra("order_from", "order_from_detail")
        val fromDetail = Robolectric.buildActivity(OrderPayActivity::class.java, intent).setup().get()
        fromDetail.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNegative).performClick()
        // A fixed pause rather than a waitFor, so the isEmpty check also covers anything recorded
        // within the next 300 ms.
        Thread.sleep(300)
        assertTrue(fromDetail.isFinishing)
        assertTrue(LostRoutes.lost.isEmpty())
    }

    @Test
    fun theJumpActionPayHandsTheOrderToTheWallet() {
        val (pay, order) = payPage()
        // Closes the payment page before the jump so that only the link is exercised.
        pay.finish()
        AgreementState.agreed = true
        // Uses the order payPage created, so the server knows its id and amount.
        val link = "iotmall://jump/Pay?payType=weixin&orderId=${order["id"]}&amount=199.00"
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        // The check is that follow finds a start of the wallet's payment screen.
        follow(QPWalletPlugin.PayActivity::class.java)
    }

    @Test
    fun aPageThatPaysInTheBrowserHearsHowThePaymentEnded() {
        val (pay, order) = payPage()
        pay.finish()
        val intent = Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java)
            .putExtra("url", "http://staging-store.example/shop/item/2001")
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        val web = shadowOf(browser.findViewById<WebView>(com.qihoo.mall.web.R.id.browserWebView))
        // Takes the bridge registered on the WebView under the name iotmall, the object the page's
        // script calls.
        val js = web.getJavascriptInterface("iotmall") as JsBridge

        // The wallet's screen is left without paying: the page hears a cancel.
        js.runJavaScript("{\"action\":\"Pay?payType=alipay&orderId=${order["id"]}&amount=199.00\"}")
        val wallet = follow(QPWalletPlugin.PayActivity::class.java)
        shadowOf(browser).receiveResult(wallet.intent, shadowOf(wallet).resultCode, shadowOf(wallet).resultIntent)
        // The result comes back as a javascript: URL that calls onActionDone, so the last loaded
        // URL shows what the page heard; 300 is toStatusCode's code for server state 0.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("javascript:onActionDone("))
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("\"errno\":300"))

        // An order the server will not charge: the page hears the failure with the server's reason.
        js.runJavaScript("{\"action\":\"Pay?payType=alipay&orderId=O0&amount=1.00\"}")
        // 200 is toStatusCode's code for server state 2; the same URL also carries the server's
        // reason, checked next.
        waitFor { web.lastLoadedUrl.contains("\"errno\":200") }
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("订单不存在"))
    }

    @Test
    fun theServerStatesMapOntoTheWalletsCodesAndEveryChannelButWeixinPaysByAlipay() {
        // States 0 to 3 map to 300, 100, 200 and 600, and 7 comes back unchanged.
        assertEquals(listOf(300, 100, 200, 600, 7), listOf(0, 1, 2, 3, 7).map { PayProcessor.toStatusCode(it) })
        assertEquals("MOBILE_WEIXIN", PayProcessor.toChannelCode("weixin"))
        assertEquals("MOBILE_ZFB", PayProcessor.toChannelCode("alipay"))
        // Any channel other than weixin, here unionpay, gets the alipay code.
        assertEquals("MOBILE_ZFB", PayProcessor.toChannelCode("unionpay"))
    }
}
