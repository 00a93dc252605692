/*
 * Drives the invoice preview end to end under Robolectric, against a MallServer started once for
 * the class. Each test creates an order through real HTTP form posts, opens InvoicePreviewActivity
 * either by its route or by tapping the check-bill view on the order's detail page, and then
 * inspects what the PDF viewer shows. The helpers build on one another: order makes the data,
 * follow turns the next started intent into a live activity, and preview and previewFromDetail
 * combine the two. The companion's qid counter gives every order a new user. previewFromDetail
 * relies on order having just advanced that counter, because it logs in as the current qid.
 */
package com.qihoo.mall.invoice

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import java.io.File
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.network.HostConfig
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.order.detail.OrderDetailActivity
import com.qihoo360.accounts.QihooAccount
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import kotlinx.android.synthetic.main.invoice_preview_activity.pdfViewer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InvoicePreviewTest {
    companion object {
        /**
         * Assigned in startServer before any test runs and shared by all tests of the class, so
         * orders from earlier tests stay on it.
         */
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
         * Incremented before each use, so the first order belongs to user 9501, the next to 9502,
         * and so on.
         */
        private var qid = 9500
    }

    /**
     * Text of the most recent toast, read from the TextView in the toast's layout; null when no
     * toast was shown or the view has no such id.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    /** Posts a form to the stand-in mall server, as the app's checkout does. */
    private fun post(path: String, vararg form: Pair<String, String>) {
        // The path is appended to the app's configured main host, so these requests reach the same
        // server the app talks to.
        val connection = URL(HostConfig.getMallMainHost() + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(form.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        }
        // Reading the response makes the request complete before the next step; an HTTP error
        // status makes inputStream throw and fails the test.
        connection.inputStream.readBytes()
    }

    /** An order of one camera saved with or without (bill_type 0) a personal invoice, its title as the app sends it; its id. */
    private fun order(billType: String): String {
        // Pre-increment: every call works for a user that has never ordered before.
        val user = (++qid).toString()
        val address = server.checkout().addAddress(user, "张三", "13800000000", "北京", "北京市", "朝阳区", "一号")
        // The first post starts an order of one unit of item 2001; the second saves it with the
        // address just added, shipping type 0 and the bill fields.
        post("/neworder/order", "qid" to user, "item_id" to "2001", "num" to "1")
        post("/neworder/saveuserorder", "qid" to user, "shipping_type" to "0", "address_id" to address.toString(),
            "bill_type" to billType, "bill_content" to "个人", "bill_tax_no" to "91110000X", "bill_mobile" to "13800000000")
        // Picks the newest order recorded for this user; throws if the server recorded none.
        return server.products().orders().last { it["qid"] == user }["id"] as String
    }

    private fun <T : android.app.Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        // Once an intent has been taken it is kept on later polls instead of fetching another, so
        // the first activity started after the navigation must be cls.
        waitFor { (intent ?: nextStarted())?.also { intent = it }?.component?.className == cls.name }
        // setup() takes the activity through create, start and resume, so its views and loading
        // have begun when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The preview opened by its route, with the invoice's address. */
    private fun preview(orderId: String): InvoicePreviewActivity {
        // invoice_url points at the server's PDF endpoint for the order; the activity downloads
        // from exactly this address.
        ARouter.getInstance().build("/invoice/previewInvoice")
            .withString("invoice_url", HostConfig.getMallMainHost() + "/invoice/pdf?order_id=$orderId")
            .navigation(RuntimeEnvironment.getApplication())
        return follow(InvoicePreviewActivity::class.java)
    }

    /** The preview as the order's detail opens it: its owner logged in, a tap on 查看发票. */
    private fun previewFromDetail(orderId: String): InvoicePreviewActivity {
        // Logs in as the user that order() just created, so the detail page loads an order that
        // this account owns.
        AccountStorage.saveAccount(QihooAccount("u", qid.toString(), "q", "t", false, null))
        ARouter.getInstance().build("/order/myOrderDetail").withString("order_id", orderId).navigation(RuntimeEnvironment.getApplication())
        val detail = follow(OrderDetailActivity::class.java)
        val check = detail.findViewById<View>(com.qihoo.mall.order.R.id.tvCheckBill)
        // The check-bill view only becomes visible once the detail has loaded, so clicking earlier
        // would do nothing.
        waitFor { check.visibility == View.VISIBLE }
        check.performClick()
        return follow(InvoicePreviewActivity::class.java)
    }

    @Test
    fun theOrderDetailOpensThePreviewWhichDownloadsTheInvoiceShowsItsPageAndATapOffersToSaveIt() {
        // bill_type "1" saves a personal invoice, so the server has a PDF to serve for this order.
        val preview = previewFromDetail(order("1"))
        // The viewer's first child holds one ImageView per rendered page; the test invoice has one
        // page.
        val pages = preview.pdfViewer.getChildAt(0) as LinearLayout
        waitFor { pages.childCount == 1 }
        val page = ((pages.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        // Samples every second pixel in each direction, a quarter of the page. On a 1000×1400
        // bitmap that is 500×700 = 350,000 points, and more than 100 non-white ones means text was
        // drawn.
        val ink = (0 until page.height step 2).sumOf { y -> (0 until page.width step 2).count { x -> page.getPixel(x, y) != Color.WHITE } }
        assertTrue("the page shows the invoice's text", ink > 100)

        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms later at the same point form a tap; idleFor then runs the delayed
        // main-looper work so the save dialog can appear.
        preview.pdfViewer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        preview.pdfViewer.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20f, 20f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        val saved = toast()!!
        // The toast carries the saved file's path between a fixed prefix and suffix; stripping
        // both gives the path, which must be a non-empty file.
        assertTrue(saved, saved.startsWith("保存成功，请到") && File(saved.removePrefix("保存成功，请到").removeSuffix("查看！")).length() > 0)
    }

    @Test
    fun anOrderWithoutAnInvoiceHasNoPdfAndThePreviewShowsTheNetworkError() {
        // bill_type "0" saves no invoice, so the PDF download fails; the error view shows and no
        // page is added.
        val preview = preview(order("0"))
        waitFor { preview.findViewById<View>(com.qihoo.mall.common.R.id.networkError)?.isShown == true }
        assertEquals(0, (preview.pdfViewer.getChildAt(0) as LinearLayout).childCount)
    }
}
