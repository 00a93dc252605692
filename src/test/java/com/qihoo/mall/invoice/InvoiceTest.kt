/*
 * Exercises OpenInvoiceActivity, the invoice form reached by the /invoice/openInvoice route, under
 * Robolectric with one MallServer for the class. Before each test a new account id is stored as
 * logged in. invoiceScreen opens the form with an empty invoice and history, an action code and an
 * order id, and choose and type fill it in. With action 1 the filled invoice is handed back as an
 * InvoiceParams event on the default EventBus, which Received collects. With action 2 it is sent
 * to the server against the order, and the screen closes only when the server accepts it.
 */
package com.qihoo.mall.invoice

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.common.event.InvoiceParams
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.data.bill.InvoiceEntity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo360.accounts.QihooAccount
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class InvoiceTest {
    companion object {
        /**
         * Started once in startServer and shared by every test, so addresses and orders accumulate
         * across tests.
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
         * Base id; loggedIn adds one before each test, so the first test runs as 9001.
         */
        private var qid = 9000
    }

    /**
     * Must be registered on the default EventBus before onForward and unregistered afterwards;
     * events are kept in the order they arrive.
     */
    class Received {
        val invoices = mutableListOf<InvoiceParams>()

        @Subscribe
        fun on(event: InvoiceParams) {
            invoices.add(event)
        }
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    @Before
    fun loggedIn() {
        // A fresh id per test keeps orders and addresses made for other users out of this test's
        // data.
        qid++
        AccountStorage.saveAccount(QihooAccount("u", qid.toString(), "q", "t", false, null))
    }

    /** The invoice screen as an order's page opens it. */
    private fun invoiceScreen(action: Int, orderId: String = ""): OpenInvoiceActivity {
        // The token "t" matches the t of the account that loggedIn stored. The long "ex" of 7
        // comes back as invoiceId, as the first test asserts.
        ARouter.getInstance().build("/invoice/openInvoice")
            .withSerializable("invoice_info", InvoiceEntity(InvoiceEntity.TYPE_NO))
            .withSerializable("invoice_history", arrayListOf<Any>())
            .withInt("action", action)
            .withString("order_id", orderId)
            .withString("token", "t")
            .withLong("ex", 7)
            .navigation(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        // Same capture as elsewhere: the first intent found is kept, so the form must be the first
        // activity started after the navigation.
        waitFor { (intent ?: nextStarted())?.also { intent = it }?.component?.className == OpenInvoiceActivity::class.java.name }
        return Robolectric.buildActivity(OpenInvoiceActivity::class.java, intent).setup().get()
    }

    private fun OpenInvoiceActivity.choose(vararg ids: Int) = ids.forEach {
        // Clears lastClickTime on each view before clicking it, so clicks made in quick succession
        // are each acted on.
        findViewById<View>(it).apply { lastClickTime = 0 }.performClick()
    }

    /**
     * Sets the text directly; no key events or focus changes are involved.
     */
    private fun OpenInvoiceActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun anInvoiceFilledInGoesBackToTheOrderPage() {
        val received = Received().also { EventBus.getDefault().register(it) }
        val screen = invoiceScreen(1)
        // Electronic and personal: the pair that shows up below as the type detail of the event.
        screen.choose(R.id.btnReceiptElectronic, R.id.btnReceiptPersonal)
        screen.type(R.id.edtContactPhone, "13900000000")
        screen.type(R.id.edtContactEmail, "a@b")
        // The malformed email is rejected with a toast and no event is posted; single() below
        // proves that only the second attempt produced one.
        screen.onForward()
        assertEquals("电子邮箱格式不正确", toast())
        screen.type(R.id.edtContactEmail, "bill@example.com")
        screen.onForward()
        EventBus.getDefault().unregister(received)

        val invoice = received.invoices.single()
        assertEquals(7L, invoice.invoiceId)
        assertEquals("电子票-个人", invoice.invoiceEntity.invoiceTypeDetail)
        assertEquals("bill@example.com", invoice.invoiceEntity.invoiceEmail)
    }

    @Test
    fun anUnpaidOrdersInvoiceIsSavedOnTheServer() {
        val user = qid.toString()
        val address = server.checkout().addAddress(user, "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        // Creates and saves the order through the server's own answer calls with no bill fields,
        // so the bill checked at the end can only come from the form.
        server.products().answer("/neworder/order", mapOf("qid" to user, "item_id" to "2001", "num" to "1"), "")
        server.checkout().answer("/neworder/saveuserorder", mapOf("qid" to user, "address_id" to address.toString()))
        // The newest order overall; this test has just created it.
        val order = server.products().orders().last()

        val screen = invoiceScreen(2, order["id"] as String)
        screen.choose(R.id.btnReceiptElectronic, R.id.btnReceiptCompany)
        screen.type(R.id.edtCompanyName, "某某科技有限公司")
        screen.type(R.id.edtCompanyId, "91110000123456789X")
        screen.type(R.id.edtContactPhone, "13900000000")
        screen.onForward()
        // The screen finishes only after the server has accepted the bill, so the order's bill map
        // is complete when it is read.
        waitFor { screen.isFinishing }
        // Electronic company invoice maps to bill_type "2" with the company name as content; the
        // email was never typed, so it is sent empty.
        assertEquals(mapOf("bill_type" to "2", "bill_content" to "某某科技有限公司", "bill_tax_no" to "91110000123456789X",
            "bill_mobile" to "13900000000", "bill_email" to ""), order["bill"])
    }

    @Test
    fun anOrderThatIsNotTheUsersKeepsTheScreenOpenWithTheServersWord() {
        // "O-none" is not an order the server knows, so it answers with an error, shown as a
        // toast, and the form stays open for another try.
        val screen = invoiceScreen(2, "O-none")
        screen.choose(R.id.btnNoReceipt)
        screen.onForward()
        waitFor { toast() == "订单不存在或已支付" }
        assertFalse(screen.isFinishing)
    }
}
