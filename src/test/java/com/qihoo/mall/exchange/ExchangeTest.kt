/*
 * Robolectric tests of the return screens, driven end to end against one MallServer. Each test
 * logs in under a new account id, builds a received order through the server's checkout, products,
 * pay and orders calls, and then opens screens by following the intents the app starts. Click
 * throttling is reset before each tap through lastClickTime and triggerLastTime, so taps in quick
 * succession still register. No activity is started for real: each one is built from a captured
 * intent, and the picker's result is passed back by hand with receiveResult.
 */
package com.qihoo.mall.exchange

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.frame.utils.util.triggerLastTime
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.exchange.detail.ExchangeDetailActivity
import com.qihoo.mall.exchange.express.InputExchangeExpressActivity
import com.qihoo.mall.exchange.list.ExchangeListActivity
import com.qihoo.mall.exchange.result.ApplyExchangeResultActivity
import com.qihoo.mall.mnemosyne.MediaStoreImages
import com.qihoo.mall.mnemosyne.ui.SelectorActivity
import com.qihoo.mall.mnemosyne.ui.widget.CheckView
import com.qihoo.mall.nextStarted
import com.qihoo.mall.order.detail.OrderDetailActivity
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.QihooAccount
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
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer

/** Returns: applying from a received order with a reason and a photo, the list, the detail and the courier. */
@RunWith(RobolectricTestRunner::class)
class ExchangeTest {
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

        private var qid = 16000
    }

    /**
     * Read anew on every use, so it always matches the qid the current test saved its account
     * under.
     */
    private val user get() = qid.toString()

    @Before
    fun loggedIn() {
        qid++
        AccountStorage.saveAccount(QihooAccount("u", user, "q", "t", false, null))
        // Accepted up front so that steps held back by the agreement go ahead.
        AgreementState.agreed = true
        triggerLastTime = 0
        // Granted before any screen opens, so the photo picker starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        // Sets the router's stored context to the application by reflection; this has to happen
        // before any deep link is routed through JumpActivity.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // Installed before any MediaStoreImages.put call, so the picker later lists the images
        // each test puts.
        MediaStoreImages.install()
    }

    /** A received order of one camera; its id. */
    private fun received(): String {
        // The address id returned here is the one the order is saved with two lines below.
        val address = server.checkout().addAddress(user, "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        server.products().answer("/neworder/order", mapOf("qid" to user, "item_id" to "2001", "num" to "1"), "")
        server.checkout().answer("/neworder/saveuserorder", mapOf("qid" to user, "address_id" to address.toString()))
        // The last order the server lists is the one just placed.
        val id = server.products().orders().last()["id"] as String
        // Pay, ship, then finish, in that order, leaves the order received; the finish call
        // carries token "T" plus the id, e.g. "T42" for order 42.
        server.pay().payOrder(id)
        server.orders().shipOrder(id)
        server.orders().answer("/user/finishmyorder", mapOf("qid" to user, "id" to id, "token" to "T$id"), "")
        return id
    }

    private fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        // Passes over the starts recorded before it (the picker's, which the test takes from its caller).
        waitFor { intent != null || nextStarted()?.takeIf { it.component?.className == cls.name }?.also { intent = it } != null }
        // The activity is built with the captured intent, so extras such as the order or return id
        // reach it.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun View.tap() {
        // Both throttle times are reset so performClick is not ignored as a repeated tap.
        lastClickTime = 0
        triggerLastTime = 0
        performClick()
    }

    /**
     * Null when no toast has been shown or it has no custom view with the toast id.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The return form of the order, opened from its detail's return button, loaded; the product ticked. */
    private fun applyFor(order: String): ApplyExchangeActivity {
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/OrderDetail?id=$order"))).setup()
        val detail = follow(OrderDetailActivity::class.java)
        // The return button shows only once the order detail has loaded.
        waitFor { detail.findViewById<View>(R.id.tvReturn).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.tvReturn).tap()
        val apply = follow(ApplyExchangeActivity::class.java)
        val products = apply.findViewById<ListView>(R.id.slvProduct)
        // The received order holds a single camera, so the form lists one product.
        waitFor { products.adapter.count == 1 }
        assertTrue(apply.findViewById<android.widget.RadioButton>(R.id.rbReturn).isChecked)
        // getView builds a new row from the adapter; clicking its checkbox ticks the product
        // through the adapter's own listener.
        products.adapter.getView(0, null, products).findViewById<CheckBox>(R.id.cbx_select_product).performClick()
        apply.findViewById<EditText>(R.id.etDescribe).setText("屏幕有划痕")
        return apply
    }

    @Test
    fun aReturnWithAReasonAndAPhotoIsListedShownAndTakesItsTrackingNumber() {
        val order = received()
        // Two images plus the picker's capture cell give the three grid items waited for below.
        MediaStoreImages.put("scratch")
        MediaStoreImages.put("dent")
        val apply = applyFor(order)
        apply.findViewById<View>(R.id.rlReason).tap()
        val reasons = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView)
        assertEquals("商品质量问题", reasons.adapter.getItem(0).toString())
        reasons.performItemClick(null, 0, 0)
        assertEquals("商品质量问题", apply.text(R.id.tvReason))

        // The photos come from the picker, one each time; the second joins the first.
        for (photo in 1..2) {
            apply.findViewById<View>(R.id.ivUploadImageAdd).tap()
            // The recorded start keeps its request code, which receiveResult needs to route the
            // picker's result back.
            val pick = shadowOf(apply).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(SelectorActivity::class.java, pick.intent).setup().get()
            lateinit var grid: RecyclerView
            waitFor { picker.findViewById<RecyclerView>(com.qihoo.mall.mnemosyne.R.id.rvMedia)?.also { grid = it }?.adapter?.itemCount == 3 }
            // Measured and laid out by hand at 720×1280 so view holders exist for the clicks
            // below.
            grid.measure(0, 0)
            grid.layout(0, 0, 720, 1280)
            // After the capture cell, the photos.
            grid.findViewHolderForAdapterPosition(photo)!!.itemView.findViewById<CheckView>(com.qihoo.mall.mnemosyne.R.id.checkView).performClick()
            picker.findViewById<View>(com.qihoo.mall.mnemosyne.R.id.tvSure).performClick()
            // Hands the picker's result code and intent back to the form as its activity result.
            shadowOf(apply).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            assertEquals(photo, apply.findViewById<RecyclerView>(R.id.rvUploadImage).adapter!!.itemCount)
        }

        apply.findViewById<View>(R.id.btnCommit).tap()
        // The form finishes once the server accepts the return.
        waitFor { apply.isFinishing }
        assertEquals("提交成功", toast())
        follow(ApplyExchangeResultActivity::class.java).findViewById<View>(R.id.btnStart).tap()
        val list = follow(ExchangeListActivity::class.java).findViewById<RecyclerView>(R.id.recycleView)
        waitFor { list.adapter!!.itemCount == 2 }
        list.measure(0, 0)
        // Laid out by hand so getChildAt(0) returns a bound row.
        list.layout(0, 0, 720, 2560)
        val row = list.getChildAt(0)
        assertEquals("订单号：$order", row.findViewById<TextView>(R.id.tvOrderId).text.toString())
        assertEquals("待审核", row.findViewById<TextView>(R.id.tvStatus).text.toString())
        row.findViewById<View>(R.id.llItem).tap()
        val detail = follow(ExchangeDetailActivity::class.java)
        waitFor { detail.text(R.id.tvStatus) == "待审核" }
        assertEquals("商品质量问题", detail.text(R.id.tvReturnReason))
        assertEquals("屏幕有划痕", detail.text(R.id.tvReturnDesc))
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.rvUploadImage).adapter!!.itemCount)
        // The courier section stays hidden while the return still awaits review.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llExpress).visibility)

        // Once the seller approves it, the user enters the courier and tracking number.
        val id = detail.intent.getStringExtra("id")!!
        server.returns().approveReturn(id)
        // A new detail built from the same intent loads the approved state, in which the courier
        // section shows.
        val approved = Robolectric.buildActivity(ExchangeDetailActivity::class.java, detail.intent).setup().get()
        waitFor { approved.findViewById<View>(R.id.llExpress).visibility == View.VISIBLE }
        approved.findViewById<View>(R.id.llExpress).tap()
        val express = follow(InputExchangeExpressActivity::class.java)
        express.findViewById<View>(R.id.rlExpressCompany).tap()
        val couriers = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.lvCompany)
        // Picks the first courier; the reopened detail later shows it as the company.
        couriers.performItemClick(null, 0, 0)
        express.findViewById<EditText>(R.id.etExpressNo).setText("SF1234567890")
        express.findViewById<View>(R.id.btnSave).tap()
        waitFor { express.isFinishing }
        // Saving updates the detail screen that is already open, not only the server.
        assertEquals("快递单号：SF1234567890", approved.text(R.id.tvExpressNo))
        val again = Robolectric.buildActivity(ExchangeDetailActivity::class.java, detail.intent).setup().get()
        waitFor { again.text(R.id.tvStatus) == "退货中" }
        assertEquals("物流公司：顺丰速运", again.text(R.id.tvExpressCompany))
    }

    @Test
    fun aReturnWithoutAReasonIsRefusedByTheForm() {
        val apply = applyFor(received())
        apply.findViewById<View>(R.id.btnCommit).tap()
        assertEquals("请选择退换货原因", toast())
        assertFalse(apply.isFinishing)
        // Asks the server directly for page 1 of this account's returns; an empty nested data list
        // shows nothing was stored.
        val mine = server.returns().answer("/user/myreturnlist", mapOf("qid" to user, "page" to "1"), "") as Map<*, *>
        assertEquals(emptyList<Any>(), (mine["data"] as Map<*, *>)["data"])
    }

    @Test
    fun theRefundJumpOpensMyReturns() {
        // The Refund deep link leads to the return list, which is empty for a new account.
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/Refund"))).setup()
        val list = follow(ExchangeListActivity::class.java)
        waitFor { list.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals("您还没有退换货记录", list.text(R.id.tvEmpty))
    }
}
