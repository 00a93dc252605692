package com.qihoo.mall.submitorder

import android.content.Intent
import android.view.View
import android.widget.TextView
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

        private var qid = 7000
    }

    @Before
    fun loggedIn() {
        qid++
        AccountStorage.saveAccount(QihooAccount("u", qid.toString(), "q", "t", false, null))
        LostRoutes.lost.clear()
        triggerLastTime = 0
    }

    /** The order form the cart's checkout opens, with one camera in the cart. */
    private fun orderForm(): SubmitOrderActivity {
        server.addToCart(qid.toString(), "2001", 1)
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(com.qihoo.mall.trolley.R.id.tabTrolley).performClick()
        lateinit var cart: View
        waitFor {
            bundle.supportFragmentManager.fragments.filterIsInstance<TrolleyFragment>().firstOrNull()
                ?.view?.takeIf { it.findViewById<TextView>(com.qihoo.mall.trolley.R.id.trolleyPrice).text == "¥199.00" }
                ?.also { cart = it } != null
        }
        cart.findViewById<View>(com.qihoo.mall.trolley.R.id.trolleyCheckout).performClick()
        var started: Intent? = null
        waitFor { (started ?: nextStarted())?.also { started = it }?.component?.className == SubmitOrderActivity::class.java.name }
        return Robolectric.buildActivity(SubmitOrderActivity::class.java, started).setup().get()
    }

    private fun SubmitOrderActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theFormShowsTheDefaultAddressAndSubmittingSavesTheOrderAndOpensItsPayment() {
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "北京", "北京市", "朝阳区", "一号")
        val form = orderForm()
        assertEquals("张三", form.text(R.id.submitOrderAddressName))
        assertEquals("北京北京市朝阳区一号", form.text(R.id.submitOrderAddressDetail))
        assertEquals("实付款：¥199.00", form.text(R.id.submitOrderTotal))

        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        var pay: Intent? = null
        waitFor { (pay ?: nextStarted())?.also { pay = it }?.component?.className == OrderPayActivity::class.java.name }
        val order = server.products().orders().last()
        assertEquals(order["id"], pay!!.getStringExtra("order_id"))
        assertEquals("199.00", pay!!.getStringExtra("amount"))
        assertEquals("unpaid", order["status"])
    }

    @Test
    fun withoutAnAddressTheFormAsksForOneAndSavesNothing() {
        val form = orderForm()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.submitOrderAddAddress).visibility)
        form.findViewById<View>(R.id.submitOrderSubmit).performClick()
        Thread.sleep(300)
        assertFalse(server.products().orders().last().containsKey("status"))
    }
}
