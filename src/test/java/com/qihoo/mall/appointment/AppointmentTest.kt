/*
 * Opens the reservations screen through the router as a given user and checks its list against
 * bookings added on one stub server. Each test uses its own user id, so bookings made by one test
 * never appear in the other.
 */
package com.qihoo.mall.appointment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo360.accounts.QihooAccount
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.MallServer

/** My reservations (/appointment/appointment): the bookings the server keeps for the user. */
@RunWith(RobolectricTestRunner::class)
class AppointmentTest {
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
    }

    private fun reservations(qid: String): MyAppointmentActivity {
        // Saves the user as the logged-in account before the screen opens.
        AccountStorage.saveAccount(QihooAccount("u", qid, "q", "t", false, null))
        // Puts the application into the router's private static mContext by reflection before any
        // navigation.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        ARouter.getInstance().build("/appointment/appointment").navigation(RuntimeEnvironment.getApplication())
        // Built from the intent the router recorded, so the screen gets the route's extras.
        return Robolectric.buildActivity(MyAppointmentActivity::class.java, nextStarted()).setup().get()
    }

    @Test
    fun reservationsListTheBookingsTheServerKeepsWithTheirSaleState() {
        val now = System.currentTimeMillis()
        // The first booking started an hour ago and ends in an hour; the second starts a day
        // (86,400,000 ms) from now.
        server.app().book("19001", "2001", now - 3_600_000, now + 3_600_000)
        server.app().book("19001", "1001", now + 86_400_000, now + 90_000_000)
        val page = reservations("19001")
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        // Three adapter items for two bookings; only the first two children are read below.
        waitFor { list.adapter!!.itemCount == 3 }
        list.measure(0, 0)
        // A 2560-pixel-high layout so both rows exist as children of the list.
        list.layout(0, 0, 720, 2560)
        val rows = (0 until 2).map { list.getChildAt(it) }
        assertEquals("星辰 拍照手机 X1", rows[0].findViewById<TextView>(R.id.tvProductName).text.toString())
        assertEquals("等待抢购", rows[0].findViewById<TextView>(R.id.tvToBuy).text.toString())
        assertEquals("星辰 智能摄像机 C1", rows[1].findViewById<TextView>(R.id.tvProductName).text.toString())
        assertEquals("立即抢购", rows[1].findViewById<TextView>(R.id.tvToBuy).text.toString())
        rows[1].findViewById<View>(R.id.tvToBuy).performClick()
        // The buy tap starts a screen with the product's page address in its "url" extra.
        assertEquals("http://staging-store.example/shop/item/2001", nextStarted()!!.getStringExtra("url"))
    }

    @Test
    fun aUserWithoutBookingsSeesTheEmptyPage() {
        val page = reservations("19002")
        // The empty layout appears once the server answers with no bookings for this user.
        waitFor { page.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals("您还没有预约商品", page.findViewById<TextView>(R.id.tvEmpty).text.toString())
    }
}
