package com.qihoo.mall.trolley

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.waitFor
import com.qihoo360.accounts.QihooAccount
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class TrolleyTest {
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

        private const val QID = "5002"
    }

    @Before
    fun loggedIn() {
        AccountStorage.saveAccount(QihooAccount("u", QID, "q", "t", false, null))
        server.clearCart(QID)
    }

    /** The cart tab of the bundle screen, once it shows the cart's lines. */
    private fun cartTab(): View {
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        bundle.findViewById<View>(R.id.tabTrolley).performClick()
        lateinit var fragment: TrolleyFragment
        waitFor {
            bundle.supportFragmentManager.fragments.filterIsInstance<TrolleyFragment>().firstOrNull()
                ?.takeIf { it.view != null }?.also { fragment = it } != null
        }
        return fragment.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The rows of the cart list, each bound as the list binds it. */
    private fun View.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.trolleyGoodsList)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    private fun View.titles() = rows().mapNotNull { it.findViewById<TextView>(R.id.trolleyGoodsTitle)?.text?.toString() }

    @Test
    fun theCartTabShowsTheServersCartWithItsTotal() {
        server.addToCart(QID, "1001", 1)
        server.addToCart(QID, "2001", 2)
        val cart = cartTab()
        waitFor { cart.text(R.id.trolleyPrice) == "¥2397.00" }
        assertEquals(listOf("星辰 拍照手机 X1", "星辰 智能摄像机 C1"), cart.titles())
        assertEquals("结算(3)", cart.text(R.id.trolleyCheckout))
    }
}
