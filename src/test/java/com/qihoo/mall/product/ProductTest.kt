/*
 * Drives the product page under Robolectric against one MallServer shared by the whole class. Each
 * test opens a product through the ProductDetail jump link, works its buttons and dialogs, and
 * checks both the views and the server's cart, orders and favourites. All tests log in as the same
 * QID, and the cart is emptied before each one. Orders stay on the server between tests, so order
 * checks read the newest order. Screens are followed by taking the Intents the app starts, and
 * lists are measured and laid out by hand so their children exist before they are read.
 */
package com.qihoo.mall.product

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.qihoo.mall.LostRoutes
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.data.order.OrderInfo
import com.qihoo.mall.favorite.MyFavoriteActivity
import com.qihoo.mall.image.ImagePreviewActivity
import com.qihoo.mall.ordermanager.dialog.OrderAlertDialog
import com.qihoo.mall.submitorder.SubmitOrderActivity
import com.qihoo.mall.takecoupon.TakeCouponDialog
import com.qihoo.mall.uikit.widget.checker.CheckedImageView
import com.qihoo.mall.web.browser.BrowserActivity
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.QihooAccount
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class ProductTest {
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
         * One account for every test; loggedIn empties its server cart so each test's cart count
         * starts from nothing.
         */
        private const val QID = "5001"
    }

    @Before
    fun loggedIn() {
        AccountStorage.saveAccount(QihooAccount("u", QID, "q", "t", false, null))
        server.clearCart(QID)
        LostRoutes.lost.clear()
    }

    /** Follows the app's navigation: builds the Activity the last start asked for. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        // Takes the very next start and fails the test if it is for another class, so any
        // unexpected start in between breaks the test.
        val intent = nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The product page as the jump action ProductDetail opens it, once it shows the product. */
    private fun openProduct(id: String): ProductActivity {
        // Set before JumpActivity is built, as in every test here that uses a jump link.
        AgreementState.agreed = true
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ProductDetail?item_id=$id"))).setup()
        val page = follow(ProductActivity::class.java)
        // Both the title and the review count arrive from the server, so the page is returned only
        // when each is filled in.
        waitFor { page.text(R.id.productTitle).isNotEmpty() && page.text(R.id.productDiscussionCount).isNotEmpty() }
        return page
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun latestDialog() = ShadowDialog.getLatestDialog()

    /**
     * Presses the button of the latest dialog; it is used after the add-to-cart and buy-now taps,
     * which open a selection dialog first.
     */
    private fun confirm() = latestDialog().findViewById<View>(com.qihoo.mall.common.R.id.commonSelectionDialogButton).performClick()

    @Test
    fun theJumpActionOpensTheProductWithTheServersNamePriceImagesAndComments() {
        val page = openProduct("1001")
        assertEquals("星辰 拍照手机 X1", page.text(R.id.productTitle))
        assertEquals("¥1999.00", page.text(R.id.productPrice))
        assertEquals(2, page.findViewById<ViewPager>(R.id.productImagePager).adapter!!.count)
        assertEquals("评价(2)", page.text(R.id.productDiscussionCount))
        assertEquals("手感好，发货快。", page.text(R.id.productDiscussionContent))
        waitFor { page.findViewById<RecyclerView>(R.id.productCommends).adapter!!.itemCount > 0 }
    }

    @Test
    fun aProductTheServerDoesNotHaveShowsItsOwnStateAndGoesBack() {
        AgreementState.agreed = true
        // 9999 is an id the server has no product for, so the page has to show its missing state.
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ProductDetail?item_id=9999"))).setup()
        val page = follow(ProductActivity::class.java)
        waitFor { page.findViewById<View>(R.id.productMissing).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.productMissingBack).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun choosingAnotherModelReloadsThePageWithIt() {
        val page = openProduct("1001")
        page.findViewById<View>(R.id.productSpecArea).performClick()
        val options = latestDialog().findViewById<RecyclerView>(R.id.subItemSpecs)
        // The dialog's list is measured and laid out by hand so its rows exist as children before
        // they are searched.
        options.measure(0, 0)
        options.layout(0, 0, 1000, 1000)
        // Each row holds a group of option TextViews; they are flattened, and the option with the
        // Pro model's name is picked.
        val pro = (0 until options.childCount).flatMap { row ->
            val flow = options.getChildAt(row).findViewById<android.view.ViewGroup>(R.id.subItemList)
            (0 until flow.childCount).map { flow.getChildAt(it) as TextView }
        }.first { it.text == "星辰 拍照手机 X1 Pro" }
        pro.performClick()
        waitFor { page.text(R.id.productTitle) == "星辰 拍照手机 X1 Pro" }
        // The same Activity switches to product 1002, so its productId and price change instead of
        // a new page opening.
        assertEquals("1002", page.productId)
        assertEquals("¥2999.00", page.text(R.id.productPrice))
        // The gallery shows the new model's pictures, not the first one's.
        val pager = page.findViewById<ViewPager>(R.id.productImagePager)
        pager.measure(0, 0)
        pager.layout(0, 0, 1000, 600)
        // Reads the first pager image's pixel at 0,0 with alpha masked off by 0xFFFFFF; the loop
        // ends only when it shows the expected colour.
        waitFor { ((pager.getChildAt(0) as ImageView).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)?.and(0xFFFFFF) == 0x303F9F }
    }

    @Test
    fun addingToTheCartRaisesTheServersCartCountAndTheBadge() {
        val page = openProduct("1001")
        page.findViewById<View>(R.id.productAddCart).performClick()
        confirm()
        // The product goes into the server cart under its id with quantity 1, and the page's count
        // must then show the same number.
        waitFor { server.cartOf(QID)["1001"] == 1 }
        waitFor { page.text(R.id.productCartCount) == "1" }
    }

    /** The order form (/submitOrder/submitOrder) the app started, once it has. */
    private fun orderForm(): Intent {
        var started: Intent? = null
        // Keeps the first started Intent it sees and then only checks its class, so the order form
        // must be the first start after the call.
        waitFor { (started ?: nextStarted())?.also { started = it }?.component?.className == SubmitOrderActivity::class.java.name }
        return started!!
    }

    @Test
    fun buyingNowMakesTheOrderAndOpensTheOrderFormWithIt() {
        val page = openProduct("1001")
        page.findViewById<View>(R.id.productBuyNow).performClick()
        confirm()
        val started = orderForm()
        assertEquals("1001", started.getParcelableExtra<OrderInfo>("order")!!.products[0].id)
        // Orders are not cleared between tests, so last() is the one this tap made; its items map
        // each product id to a quantity.
        assertEquals(mapOf("1001" to 1), server.products().orders().last()["items"])
    }

    @Test
    fun buyingNowOnOneOfTwoPagesOpensOneOrderFormAndAnotherProductItsOwn() {
        openProduct("1001")
        // Two pages for the same product are open at once, and only the second is tapped.
        val second = openProduct("1001")
        second.findViewById<View>(R.id.productBuyNow).performClick()
        confirm()
        orderForm()
        // No second start follows, so the first page did not also open an order form on the same
        // tap.
        assertNull(nextStarted())
        val other = openProduct("2001")
        other.findViewById<View>(R.id.productBuyNow).performClick()
        confirm()
        // A different product after that still opens a form with its own order.
        assertEquals("2001", orderForm().getParcelableExtra<OrderInfo>("order")!!.products[0].id)
    }

    @Test
    fun buyingASoldOutProductShowsTheOrderAlert() {
        val page = openProduct("4001")
        // The stock drops to zero after the page has loaded, so the page was opened while the
        // product was in stock.
        server.catalogue().setStock("4001", 0)
        try {
            page.findViewById<View>(R.id.productBuyNow).performClick()
            confirm()
            waitFor { latestDialog() is OrderAlertDialog }
            assertEquals(View.VISIBLE, latestDialog().findViewById<View>(com.qihoo.mall.ordermanager.R.id.orderManagerSoldOutAll).visibility)
            // No order with one unit of 4001 exists on the server after the tap.
            assertTrue(server.products().orders().none { it["items"] == mapOf("4001" to 1) })
        } finally {
            // Stock goes back to 20 even when a check fails, because the other tests use the same
            // server.
            server.catalogue().setStock("4001", 20)
        }
    }

    @Test
    fun theFavouriteTogglesOnTheServerAndTheListShowsAndDeletesIt() {
        val page = openProduct("2001")
        val icon = page.findViewById<CheckedImageView>(R.id.productFavoriteIcon)
        // The account starts without this product among its favourites.
        assertFalse(icon.isChecked)
        page.findViewById<View>(R.id.productFavorite).performClick()
        waitFor { icon.isChecked }
        assertTrue("2001" in server.products().favouritesOf(QID))

        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/favorite/favorite").navigation(page)
        val list = follow(MyFavoriteActivity::class.java)
        val rows = list.findViewById<RecyclerView>(com.qihoo.mall.favorite.R.id.recycleView)
        waitFor { rows.adapter!!.itemCount > 0 }
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 2000)
        assertEquals("星辰 智能摄像机 C1", rows.getChildAt(0).findViewById<TextView>(com.qihoo.mall.favorite.R.id.tvTitle).text.toString())

        list.onForward()
        rows.getChildAt(0).findViewById<View>(com.qihoo.mall.favorite.R.id.checkbox).performClick()
        list.findViewById<View>(com.qihoo.mall.favorite.R.id.tvDeleteAction).performClick()
        // Deleting the only favourite empties the list, and the server drops it as well.
        waitFor { list.findViewById<View>(com.qihoo.mall.favorite.R.id.emptyLayout).visibility == View.VISIBLE }
        assertFalse("2001" in server.products().favouritesOf(QID))
    }

    @Test
    fun takingACouponMarksItTaken() {
        val page = openProduct("3001")
        page.findViewById<View>(R.id.productCoupons).performClick()
        val dialog = latestDialog() as TakeCouponDialog
        val coupons = dialog.findViewById<RecyclerView>(com.qihoo.mall.takecoupon.R.id.couponDialogList)
        // More than one coupon must be listed before the first one is taken.
        waitFor { coupons.adapter!!.itemCount > 1 }
        coupons.measure(0, 0)
        coupons.layout(0, 0, 1000, 2000)
        coupons.getChildAt(0).findViewById<View>(com.qihoo.mall.common.R.id.commonCouponUse).performClick()
        waitFor {
            // Laid out again on every check, so changes made after the click reach the child views
            // being read.
            coupons.layout(0, 0, 1000, 2000)
            coupons.getChildAt(0).findViewById<View>(com.qihoo.mall.common.R.id.commonCouponTag).visibility == View.VISIBLE
        }
        assertEquals(View.GONE, coupons.getChildAt(0).findViewById<View>(com.qihoo.mall.common.R.id.commonCouponUse).visibility)
    }

    @Test
    fun joiningAGroupOrdersTheProductInThatGroup() {
        // Sets the server's answer to /tuan/start for account 6001 and item 1002 before the page
        // loads its groups.
        server.products().answer("/tuan/start", mapOf("qid" to "6001", "item_id" to "1002"), "http://x")
        val page = openProduct("1002")
        val groups = page.findViewById<RecyclerView>(R.id.productGroups)
        // One group is listed for product 1002.
        waitFor { groups.adapter!!.itemCount == 1 }
        groups.measure(0, 0)
        groups.layout(0, 0, 1000, 1000)
        groups.getChildAt(0).findViewById<View>(R.id.joinGroup).performClick()
        orderForm()
        // Joining orders one unit of 1002, the group's product.
        assertEquals(mapOf("1002" to 1), server.products().orders().last()["items"])
    }

    @Test
    fun customServiceAsksForThePhoneMembershipOpensItsPageAndPointsShowTheirTip() {
        val page = openProduct("1001")
        // Granted before the tap so that the ACTION_CALL start can be checked.
        shadowOf(page.application).grantPermissions(Manifest.permission.CALL_PHONE)
        page.findViewById<View>(R.id.productCustomService).performClick()
        // commonAlertRight confirms the dialog that the customer-service tap opens.
        latestDialog().findViewById<View>(com.qihoo.mall.common.R.id.commonAlertRight).performClick()
        val call = nextStarted()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:4000000000", call.dataString)

        page.findViewById<View>(R.id.productMembership).performClick()
        // Idles the main looper so the membership tap's queued work has run before the started
        // Intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        var web = nextStarted()!!
        // The membership tap may go through JumpActivity first; if it does, that jump is run so
        // the browser start can be read.
        if (web.component?.className == JumpActivity::class.java.name) {
            Robolectric.buildActivity(JumpActivity::class.java, web).setup()
            shadowOf(Looper.getMainLooper()).idle()
            web = nextStarted()!!
        }
        assertEquals(BrowserActivity::class.java.name, web.component!!.className)
        // The extras, printed as a string, must contain the membership page path.
        assertTrue(web.extras.toString().contains("/shop/vipjoin"))

        page.findViewById<View>(R.id.productPoints).performClick()
        assertTrue(latestDialog().isShowing)
    }

    @Test
    fun anImageOpensThePreviewerAtItsPosition() {
        val page = openProduct("1001")
        val pager = page.findViewById<ViewPager>(R.id.productImagePager)
        pager.measure(0, 0)
        pager.layout(0, 0, 1000, 600)
        // The pages are added in order; the second is the picture at position 1.
        pager.getChildAt(1).performClick()
        val preview = follow(ImagePreviewActivity::class.java)
        assertEquals(1, preview.findViewById<ViewPager>(com.qihoo.mall.image.R.id.viewPager).currentItem)
        preview.findViewById<View>(com.qihoo.mall.image.R.id.ivClose).performClick()
        // Closing the previewer returns the position it was showing as its result.
        assertEquals(1, shadowOf(preview).resultIntent.getIntExtra("position", -1))
    }
}
