/*
 * Drives the order pages end to end under Robolectric against a MallServer started once for the
 * class. Before each test, a new user id is logged in and the config, agreement flag, click-time
 * values, permissions and ARouter's context are reset. place builds an order on the server through
 * its answer calls. Pages are reached through ARouter or a jump link, and follow builds each
 * started activity from its recorded intent. Lists, dialogs and toasts are read only inside
 * waitFor, and lists are laid out by hand before their rows are read.
 */
package com.qihoo.mall.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.frame.utils.util.triggerLastTime
import com.qihoo.mall.address.AddressDetailActivity
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.data.config.Config
import com.qihoo.mall.nextStarted
import com.qihoo.mall.order.detail.OrderDetailActivity
import com.qihoo.mall.order.history.MyOrderHistoryActivity
import com.qihoo.mall.product.ProductActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer

/** My orders: the lists by state, an order's detail, its history and pickup code, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    companion object {
        /**
         * One server serves the whole class. It is started before the first test and stopped after
         * the last.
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
         * Moved up by one before each test, so the first test logs in as 15001 and each later test
         * uses a qid not used before in the run.
         */
        private var qid = 15000
    }

    /**
     * Read on every use, so it always follows the current qid.
     */
    private val user get() = qid.toString()

    @Before
    fun loggedIn() {
        qid++
        AccountStorage.saveAccount(QihooAccount("u", user, "q", "t", false, null))
        // The start's /switch: reviews are open, so the to-review tab shows.
        AirConfig.setConfig(Config("1"))
        AgreementState.agreed = true
        // tap zeroes this and lastClickTime before every click, so each tap starts from the same
        // values however soon it follows the previous one.
        triggerLastTime = 0
        // Granted on the application's shadow, so permission checks for storage pass without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        // Android has one Application; Robolectric makes one a test, and ARouter keeps the first it
        // was given for the routes opened without a context.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    /** An order of one camera (¥199.00) saved to pay at checkout, delivered or picked up; its id. */
    private fun place(pickup: Boolean = false): String {
        // The address's fields come back on the detail page joined by spaces, as "北京市 北京市 朝阳区 一号".
        val address = server.checkout().addAddress(user, "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        // One of item 2001. The detail and product tests expect its ¥199.00 price, a count of x1
        // and the id 2001.
        server.products().answer("/neworder/order", mapOf("qid" to user, "item_id" to "2001", "num" to "1"), "")
        // A pickup order sends shipping_type 1 with a pickup point and time in place of
        // address_id.
        server.checkout().answer("/neworder/saveuserorder", if (pickup)
            mapOf("qid" to user, "shipping_type" to "1", "pickup_id" to "P1", "pickup_time" to "10:00-12:00")
        else mapOf("qid" to user, "address_id" to address.toString()))
        // The last order on the server is taken as the one just placed, and its id is read as a
        // String.
        return server.products().orders().last()["id"] as String
    }

    private fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        // Polls nextStarted until an intent for cls shows up, then builds the activity from it and
        // runs its lifecycle with setup.
        waitFor { (intent ?: nextStarted())?.also { intent = it }?.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun jump(link: String) =
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/$link"))).setup()

    private fun myOrders(tab: Int): MyOrderActivity {
        // Navigating from the application context only records the start, so follow picks up the
        // intent and builds the page.
        ARouter.getInstance().build("/order/myOrders").withInt("order_tab", tab).navigation(RuntimeEnvironment.getApplication())
        return follow(MyOrderActivity::class.java)
    }

    /** The list of the tab showing order_type type, laid out. */
    private fun MyOrderActivity.list(type: Int): RecyclerView {
        lateinit var list: RecyclerView
        // Tabs are matched by their order_type argument, not their pager position. In the first
        // test, tab 1 is pager item 1, but its list is type 0. A fragment counts only once it has
        // a view.
        waitFor {
            supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
                .firstOrNull { it.arguments?.getInt("order_type") == type && it.view != null }
                ?.view?.findViewById<RecyclerView>(R.id.recycleView)?.also { list = it } != null
        }
        // A 2560-high layout lets the list bind every row these tests create, up to ten orders and
        // the footer.
        return list.apply { measure(0, 0); layout(0, 0, 720, 2560) }
    }

    /** Whether the tab showing order_type type shows its empty page. */
    private fun MyOrderActivity.isEmpty(type: Int) = supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
        .first { it.arguments?.getInt("order_type") == type }.requireView().findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE

    /** The order ids the list shows (its rows but the footer). */
    private fun RecyclerView.ids(): List<String> {
        measure(0, 0)
        layout(0, 0, 720, 2560)
        // Rows without a tvOrderId, such as the footer, drop out through mapNotNull. Ids come back
        // with their label prefix, as the rows show them.
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.tvOrderId)?.text?.toString() }
    }

    /**
     * Throws if no bound row shows the id, so tests call it only after waiting on ids.
     */
    private fun RecyclerView.row(id: String) = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvOrderId)?.text == "订单号：$id" }

    private fun View.tap() {
        lastClickTime = 0
        triggerLastTime = 0
        performClick()
    }

    /**
     * Null when there is no toast or when it does not use the app's toast layout.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun detail(id: String): OrderDetailActivity {
        ARouter.getInstance().build("/order/myOrderDetail").withString("order_id", id).navigation(RuntimeEnvironment.getApplication())
        // The detail counts as loaded once its order id field contains the id.
        return follow(OrderDetailActivity::class.java).also { page -> waitFor { page.text(R.id.tvOrderId).contains(id) } }
    }

    /**
     * Assumes a dialog is showing and taps its positive button.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()

    @Test
    fun theToPayTabListsTheOrderJustPlacedAndCancellingItMovesItOut() {
        val id = place()
        val orders = myOrders(1)
        // Tab 1 opens pager item 1, while the list on it carries order_type 0.
        assertEquals(1, orders.findViewById<ViewPager>(R.id.orderViewPager).currentItem)
        val toPay = orders.list(0)
        waitFor { toPay.ids() == listOf("订单号：$id") }
        toPay.row(id).findViewById<View>(R.id.rlTopPart).tap()
        val detail = follow(OrderDetailActivity::class.java)
        waitFor { detail.findViewById<View>(R.id.tvCancel).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.tvCancel).tap()
        confirmDialog()
        waitFor { detail.isFinishing }
        // After the cancel, the to-pay tab shows its empty page, the server holds the order as
        // cancelled, and the all tab (type -1) still lists it.
        waitFor { orders.isEmpty(0) }
        assertEquals("cancelled", server.products().orders().last()["status"])
        val all = orders.list(-1)
        waitFor { all.ids() == listOf("订单号：$id") && all.row(id).findViewById<TextView>(R.id.tvStatus).text == "交易关闭" }
    }

    @Test
    fun aPaidOrdersReceiptConfirmedMovesItToTheToReviewTab() {
        val id = place()
        // The server moves the order to paid and then shipped by itself, so it lands in the
        // to-receive tab, type 3.
        server.pay().payOrder(id)
        server.orders().shipOrder(id)
        val orders = myOrders(3)
        val toReceive = orders.list(3)
        waitFor { toReceive.ids() == listOf("订单号：$id") }
        toReceive.row(id).findViewById<View>(R.id.tvFinish).tap()
        confirmDialog()
        waitFor { orders.isEmpty(3) }
        // Confirming receipt moves the order to type 5, the to-review tab, which shows because of
        // the config set in loggedIn.
        waitFor { orders.list(5).ids() == listOf("订单号：$id") }
        assertEquals(View.VISIBLE, orders.list(5).row(id).findViewById<View>(R.id.tvDiscuss).visibility)
    }

    @Test
    fun theJumpToAnOrderShowsTheAddressProductsAndPricesItWasPlacedWith() {
        val id = place()
        jump("OrderDetail?id=$id")
        val page = follow(OrderDetailActivity::class.java)
        waitFor { page.text(R.id.tvOrderId) == "订单号：$id" }
        assertEquals("张三", page.text(R.id.tvName))
        assertEquals("13800000000", page.text(R.id.tvPhone))
        assertEquals("北京市 北京市 朝阳区 一号", page.text(R.id.tvAddress))
        assertEquals("实付款：¥199.00", page.text(R.id.tvRealPrice))
        val products = page.findViewById<ListView>(R.id.slvProduct)
        assertEquals(1, products.adapter.count)
        val row = products.adapter.getView(0, null, products)
        assertEquals("¥199.00", row.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("x1", row.findViewById<TextView>(R.id.tvCount).text.toString())
    }

    @Test
    fun changingAnUnpaidOrdersAddressFromItsDetailUpdatesItOnTheServer() {
        val id = place()
        val page = detail(id)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ivAddressModify).visibility)
        page.findViewById<View>(R.id.llAddressInfo).tap()
        val editor = follow(AddressDetailActivity::class.java)
        // The editor is given the order's id. After saving, a new detail of the same order shows
        // the new name.
        assertEquals(id, editor.intent.getStringExtra("addressDetailOrderId"))
        editor.findViewById<EditText>(R.id.editName).setText("李四")
        editor.findViewById<View>(R.id.llSave).tap()
        waitFor { editor.isFinishing }
        val again = detail(id)
        waitFor { again.text(R.id.tvName) == "李四" }
    }

    @Test
    fun theHistoryListsTheOrdersStateChangesNewestFirst() {
        val id = place()
        server.pay().payOrder(id)
        server.orders().shipOrder(id)
        val orders = myOrders(0)
        val all = orders.list(-1)
        waitFor { all.ids() == listOf("订单号：$id") }
        all.row(id).findViewById<View>(R.id.tvHistory).tap()
        val history = follow(MyOrderHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recycleView)
        // Four rows: row 0 carries the courier, and rows 1 to 3 carry the states newest first,
        // which is why the loop starts at 1.
        waitFor { list.adapter!!.itemCount == 4 }
        list.measure(0, 0)
        list.layout(0, 0, 720, 2560)
        val states = (1 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txt_history_status).text.toString() }
        assertEquals(listOf("您的订单已发货", "订单已支付", "订单已提交，等待付款"), states)
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.tvExpressCompany).text.contains("顺丰速运"))
    }

    @Test
    fun aProductRowOfTheDetailOpensTheProductPage() {
        val page = detail(place())
        val products = page.findViewById<ListView>(R.id.slvProduct)
        // The row's view is bound by hand through the adapter, so its click starts the product
        // page for item 2001.
        products.adapter.getView(0, null, products).findViewById<View>(R.id.llItem).performClick()
        assertEquals("2001", follow(ProductActivity::class.java).intent.getStringExtra("id"))
    }

    @Test
    fun aPaidPickupOrderShowsItsCodeAndAnUnpaidOneHasNone() {
        val unpaid = place(pickup = true)
        val id = place(pickup = true)
        server.pay().payOrder(id)
        val orders = myOrders(0)
        val all = orders.list(-1)
        waitFor { all.ids().size == 2 }
        // The unpaid pickup order gets no code, and the page shows a failure toast instead.
        all.row(unpaid).findViewById<View>(R.id.tvPickup).tap()
        waitFor { toast() == "请求失败，请稍后再试" }

        all.row(id).findViewById<View>(R.id.tvPickup).tap()
        lateinit var code: TextView
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.pickUpCode)?.also { code = it } != null }
        // The paid order's code is six digits, and the detail page then shows the same code with
        // its pickup point and no cancel button.
        waitFor { code.text.matches(Regex("\\d{6}")) }
        val page = detail(id)
        assertEquals(code.text.toString(), page.text(R.id.tvPickUpCode))
        assertEquals("自提地点：朝阳门店", page.text(R.id.tvPickUpLocation))
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvCancel).visibility)
    }

    @Test
    fun theJumpToMyOrdersOpensTheTabItNames() {
        jump("MyOrder?tab_id=2")
        val orders = follow(MyOrderActivity::class.java)
        // tab_id in the link selects the pager item directly, here item 2.
        assertEquals(2, orders.findViewById<ViewPager>(R.id.orderViewPager).currentItem)
    }

    @Test
    fun aPaidOrderNotYetSentIsCancelledAsPaidAndTheServerRefusesWhatItsStateForbids() {
        val id = place()
        server.pay().payOrder(id)
        val page = detail(id)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvPay).visibility)
        // The plain cancel is for unpaid orders only, and a receipt needs a sent order and its token.
        assertEquals(2, (server.orders().answer("/app/cancelmyorder", mapOf("qid" to user, "id" to id), "") as Map<*, *>)["errno"])
        assertEquals(2, (server.orders().answer("/user/finishmyorder", mapOf("qid" to user, "id" to id, "token" to "T$id"), "") as Map<*, *>)["errno"])
        page.findViewById<View>(R.id.tvCancel).tap()
        confirmDialog()
        waitFor { page.isFinishing }
        assertEquals("cancelled", server.products().orders().last()["status"])
    }

    @Test
    fun theListPagesTenOrdersAtATime() {
        // Twelve orders: the first page holds ten rows plus the footer, 11 items. Scrolling a
        // 400-high list to its end loads the other two, 10 + 2 + 1 = 13.
        repeat(12) { place() }
        val all = myOrders(0).list(-1)
        waitFor { all.adapter!!.itemCount == 11 }
        all.layout(0, 0, 720, 400)
        all.scrollBy(0, 100000)
        waitFor { all.adapter!!.itemCount == 13 }
    }
}
