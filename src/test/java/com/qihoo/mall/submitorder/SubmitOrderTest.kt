/*
 * Drives the order form that the cart's checkout opens, against a stub mall server, for a
 * different user id in each test. orderForm puts one product in that user's cart, opens the cart
 * tab of BundleActivity, waits for the cart total and taps checkout. Tests then set the address,
 * coupon, shipping or invoice through their dialogs and submit. The saved order is read back from
 * the server: an order counts as submitted once it carries a status. Throttle timestamps are reset
 * so that taps made in quick succession are not dropped.
 */
package com.qihoo.mall.submitorder

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.address.AddressListActivity
import com.qihoo.mall.uikit.widget.SwitchButton
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.frame.utils.util.triggerLastTime
import com.qihoo.mall.LostRoutes
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.pay.payment.OrderPayActivity
import com.qihoo.mall.trolley.TrolleyFragment
import com.qihoo.mall.waitFor
import com.qihoo360.accounts.QihooAccount
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class SubmitOrderTest {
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
         * It is bumped before each test, so every test has its own user id and no cart or address
         * carries over.
         */
        private var qid = 7000
    }

    /**
     * Returns the text of the latest custom-view toast, or null if no toast has been shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    @Before
    fun loggedIn() {
        qid++
        AccountStorage.saveAccount(QihooAccount("u", qid.toString(), "q", "t", false, null))
        LostRoutes.lost.clear()
        // This resets the second throttle timestamp, so the first tap of a test is not ignored.
        triggerLastTime = 0
    }

    /** The order form the cart's checkout opens, with one camera in the cart. */
    private fun orderForm(): SubmitOrderActivity {
        // Product 2001, quantity 1, is added to this test's cart; its total is ¥199.00, as the
        // next wait checks.
        server.addToCart(qid.toString(), "2001", 1)
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(com.qihoo.mall.trolley.R.id.tabTrolley).performClick()
        lateinit var cart: View
        // Polls until the cart fragment exists and shows the expected total, and captures its view
        // in cart.
        waitFor {
            bundle.supportFragmentManager.fragments.filterIsInstance<TrolleyFragment>().firstOrNull()
                ?.view?.takeIf { it.findViewById<TextView>(com.qihoo.mall.trolley.R.id.trolleyPrice).text == "¥199.00" }
                ?.also { cart = it } != null
        }
        cart.findViewById<View>(com.qihoo.mall.trolley.R.id.trolleyCheckout).performClick()
        var started: Intent? = null
        // The elvis keeps the first intent seen in started, so later polls test it again instead
        // of replacing it.
        waitFor { (started ?: nextStarted())?.also { started = it }?.component?.className == SubmitOrderActivity::class.java.name }
        return Robolectric.buildActivity(SubmitOrderActivity::class.java, started).setup().get()
    }

    private fun SubmitOrderActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theFormShowsTheDefaultAddressAndSubmittingSavesTheOrderAndOpensItsPayment() {
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "北京", "北京市", "朝阳区", "一号")
        val form = orderForm()
        assertEquals("张三", form.text(R.id.submitOrderAddressName))
        assertEquals("北京 北京市 朝阳区 一号", form.text(R.id.submitOrderAddressDetail))
        assertEquals("实付款：¥199.00", form.text(R.id.submitOrderTotal))

        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        var pay: Intent? = null
        waitFor { (pay ?: nextStarted())?.also { pay = it }?.component?.className == OrderPayActivity::class.java.name }
        // The newest order on the server is the one this submit created.
        val order = server.products().orders().last()
        assertEquals(order["id"], pay!!.getStringExtra("order_id"))
        assertEquals("199.00", pay!!.getStringExtra("amount"))
        // A submitted order starts out unpaid.
        assertEquals("unpaid", order["status"])
    }

    @Test
    fun withoutAnAddressTheFormAsksForOneAndSavesNothing() {
        val form = orderForm()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.submitOrderAddAddress).visibility)
        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        // There is nothing to wait for here, so a short fixed pause gives a submit time to reach
        // the server. After it, the last order must still have no status.
        Thread.sleep(300)
        assertFalse(server.products().orders().last().containsKey("status"))
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * lastClickTime is zeroed before each confirm, because the tests confirm the same dialog more
     * than once.
     */
    private fun Dialog.confirm() = findViewById<View>(R.id.commonSelectionDialogButton).apply { lastClickTime = 0 }.performClick()

    /**
     * Waits for the marker that the last order was submitted, then returns that order's fields.
     */
    private fun submitted(): Map<String, Any?> {
        waitFor { server.products().orders().last().containsKey("status") }
        return server.products().orders().last()
    }

    @Test
    fun choosingACouponLowersTheTotalAndTheOrderIsSavedWithIt() {
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        // The stub is told to answer this user's coupon take for 2001-1, so the user has a coupon
        // to choose.
        server.products().answer("/coupon/take", mapOf("qid" to qid.toString(), "id" to "2001-1"), "")
        val form = orderForm()
        assertEquals("不使用优惠券", form.text(R.id.submitOrderCoupon))
        form.findViewById<View>(R.id.submitOrderCouponLayout).performClick()
        val coupons = dialog().findViewById<RecyclerView>(R.id.selectCouponList)
        coupons.measure(0, 0)
        // The list is laid out so that the holder at position 0 exists and can be clicked.
        coupons.layout(0, 0, 720, 1280)
        coupons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog().confirm()
        // The coupon takes ¥10 off: 199.00 - 10.00 = 189.00.
        waitFor { form.text(R.id.submitOrderTotal) == "实付款：¥189.00" }
        assertEquals("-¥10.00", form.text(R.id.submitOrderCoupon))

        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        assertEquals("189.00", submitted()["payable"])
    }

    @Test
    fun aCouponCodeTheOrderCannotUseIsRefusedUnderTheBox() {
        val form = orderForm()
        form.findViewById<View>(R.id.submitOrderCouponLayout).performClick()
        val coupon = dialog()
        // This switches the dialog from the coupon list to code entry.
        coupon.findViewById<View>(R.id.selectCouponOptionType).performClick()
        coupon.findViewById<EditText>(R.id.selectCouponEnterCode).setText("2001-2")
        coupon.confirm()
        waitFor { coupon.findViewById<TextView>(R.id.selectCouponEnterCodeError).visibility == View.VISIBLE }
        // The code is refused inside the dialog, and the total stays at 199.00.
        assertEquals("该优惠券不可用", coupon.findViewById<TextView>(R.id.selectCouponEnterCodeError).text.toString())
        assertEquals("实付款：¥199.00", form.text(R.id.submitOrderTotal))
    }

    @Test
    fun selfPickupListsThePickupPointsAndTheOrderIsPickedUpThere() {
        val form = orderForm()
        form.findViewById<View>(R.id.submitOrderShippingLayout).performClick()
        val shipping = dialog()
        shipping.findViewById<View>(R.id.shippingSelectorTypePickUpArea).performClick()
        // Self-pickup loads its points, with 朝阳门店 preselected.
        waitFor { shipping.findViewById<TextView>(R.id.shippingSelectorTypePickUpLocation).text == "朝阳门店" }
        shipping.findViewById<View>(R.id.shippingSelectorTypePickUpLocationArea).performClick()
        val points = shipping.findViewById<ListView>(R.id.shippingLocationList)
        assertEquals(2, points.adapter.count)
        // Position 1 is the second point, 海淀门店, which is saved as P2.
        points.performItemClick(null, 1, 1)
        shipping.confirm()
        // Two confirms are needed before the form shows the pickup choice.
        shipping.confirm()
        assertEquals("自提：海淀门店 09:00-12:00", form.text(R.id.submitOrderShipping))

        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        val order = submitted()
        assertEquals("P2 09:00-12:00", order["pickup"])
        // A pickup order is saved with no delivery address.
        assertNull(order["address"])
    }

    @Test
    fun anInvoiceFilledInIsKeptWithTheOrder() {
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        val form = orderForm()
        assertEquals("不开发票", form.text(R.id.submitOrderInvoice))
        form.findViewById<View>(R.id.submitOrderInvoiceLayout).performClick()
        val invoice = dialog()
        invoice.findViewById<SwitchButton>(R.id.switchOpenInvoice).isChecked = true
        invoice.findViewById<View>(R.id.rbCompany).performClick()
        invoice.findViewById<EditText>(R.id.etCompanyName).setText("某某科技有限公司")
        invoice.findViewById<EditText>(R.id.etContactPhone).setText("13900000000")
        invoice.confirm()
        // A company invoice with no tax number is refused with a toast, and the dialog stays open
        // for the next confirm.
        assertEquals("请填写纳税人识别号", toast())
        invoice.findViewById<EditText>(R.id.etCompanyId).setText("91110000123456789X")
        invoice.confirm()
        assertEquals("电子票-单位", form.text(R.id.submitOrderInvoice))

        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        // The company invoice is saved with bill_type 2, the company name as bill_content and an
        // empty email.
        assertEquals(mapOf("bill_type" to "2", "bill_content" to "某某科技有限公司", "bill_tax_no" to "91110000123456789X",
            "bill_mobile" to "13900000000", "bill_email" to ""), submitted()["bill"])
    }

    @Test
    fun theAddressListPicksTheOrdersAddress() {
        // The address list needs storage permissions granted, so they are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        // The second address is kept so that the saved order's address can be compared with it.
        val other = server.checkout().addAddress(qid.toString(), "李四", "13700000000", "上海市", "上海市", "徐汇区", "二号")
        val form = orderForm()
        form.findViewById<View>(R.id.submitOrderAddressLayout).performClick()
        var started: Intent? = null
        waitFor { (started ?: nextStarted())?.also { started = it }?.component?.className == AddressListActivity::class.java.name }
        val list = Robolectric.buildActivity(AddressListActivity::class.java, started).setup().get()
        val rows = list.findViewById<RecyclerView>(com.qihoo.mall.address.R.id.recyclerView)
        waitFor { rows.adapter!!.itemCount == 2 }
        rows.measure(0, 0)
        rows.layout(0, 0, 720, 1280)
        // Tapping the second row picks 李四; the form updates at once, with no wait.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(com.qihoo.mall.address.R.id.llItem).performClick()
        assertEquals("李四", form.text(R.id.submitOrderAddressName))

        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        assertEquals(other, submitted()["address"])
    }
}
