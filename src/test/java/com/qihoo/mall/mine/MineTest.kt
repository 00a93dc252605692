/*
 * Tests the mine tab, MineFragment, inside BundleActivity, when reached through the jump link
 * Mine, and on its own in ContainerActivity. Before each test the account is cleared, the config
 * and agreement are set, the click timestamps are zeroed and ARouter's context is set by
 * reflection. logIn stores a new user locally, whose orders, points and coupons the server then
 * supplies. logInHere instead logs in the server's real account through the login page. follow
 * waits for the next started activity and builds it, and tap resets the click timestamps before
 * each click, so consecutive taps all register.
 */
package com.qihoo.mall.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.frame.utils.util.triggerLastTime
import com.qihoo.mall.common.event.LoginEvent
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.coupon.MyCouponActivity
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.data.config.Config
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.growth.GrowthValueActivity
import com.qihoo.mall.mnemosyne.MediaStoreImages
import com.qihoo.mall.mnemosyne.ui.SelectorActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.order.MyOrderActivity
import com.qihoo.mall.points.MyPointsActivity
import com.qihoo.mall.reward.MyShareRewardActivity
import com.qihoo.mall.uikit.widget.viewpager.nopaging.NoPagingViewPager
import com.qihoo.mall.vip.VipCenterActivity
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.QihooAccount
import com.qihoo360.accounts.ui.a.AddAccountActivity
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubs.server.MallServer
import java.io.File
import java.net.URL

/** The mine tab of the bundle, the jump Mine and the tab's own host, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * One server and one registered account for the class; the counter below also lives here, so
     * it keeps counting across tests.
     */
    companion object {
        private lateinit var server: MallServer
        private lateinit var member: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            // The account logInHere types; its nickname is what the tab shows after that login.
            member = server.accounts().addAccount("minefan", "s3cret", "小明", "13800001717", "mine@mail.example")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()

        /**
         * Incremented before use, so the first logIn yields "17001" and every later call a user
         * with no server data yet.
         */
        private var qid = 17000
    }

    @Before
    fun setUp() {
        AccountStorage.clearAccount()
        AirConfig.setConfig(Config("1"))
        AgreementState.agreed = true
        // Zeroed so the first tap of a test is not measured against a time left by an earlier one.
        triggerLastTime = 0
        // Writes the private static mContext of ARouter's internal _ARouter class by reflection,
        // setting it to the application.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    /** A new user, logged in with a nickname; their qid. */
    private fun logIn(): String {
        // A pre-increment, so the id is never reused within the run.
        val user = (++qid).toString()
        // Stored only on the device. The nickname in the bundle is the name the tab shows, as the
        // first test asserts.
        AccountStorage.saveAccount(QihooAccount("u", user, "q", "t", false,
            Bundle().apply { putString(QihooAccount.KEY_NICKNAME, "小红") }))
        return user
    }

    /** An order of one camera saved to pay at checkout; its id. */
    private fun place(user: String): String {
        // addAddress returns the new address's id, which the saved order refers to.
        val address = server.checkout().addAddress(user, "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        // An order of one item 2001 for this user, followed by the save that turns it into an
        // order awaiting payment.
        server.products().answer("/neworder/order", mapOf("qid" to user, "item_id" to "2001", "num" to "1"), "")
        server.checkout().answer("/neworder/saveuserorder", mapOf("qid" to user, "address_id" to address.toString()))
        // The newest order on the server is the one just saved; the cast assumes its id is held as
        // a String.
        return server.products().orders().last()["id"] as String
    }

    private fun <T : Activity> follow(cls: Class<T>): T {
        var intent: Intent? = null
        // The first started intent is kept, and the wait succeeds only if its class is cls. A
        // start of another page first therefore fails this call.
        waitFor { (intent ?: nextStarted())?.also { intent = it }?.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * single() fails if the bundle holds no MineFragment or more than one.
     */
    private fun mineTab(bundle: BundleActivity) = bundle.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()

    private fun MineFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun MineFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Both timestamps are zeroed before every click, so taps in quick succession all reach their
     * listeners.
     */
    private fun View.tap() {
        lastClickTime = 0
        triggerLastTime = 0
        performClick()
    }

    /** The badges of the order grid, in its order: pay, send, receive, review, returns ("" where hidden). */
    private fun MineFragment.badges(): List<String> {
        // Builds each cell afresh with getView and a null convertView, then reads its badge; a
        // hidden badge counts as "".
        val grid = requireView().findViewById<GridView>(R.id.orderGridView)
        return (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.orderActionNotify) }
            .map { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
    }

    private fun GridView.tapItem(title: String) {
        // first throws if no cell carries the title.
        val position = (0 until adapter.count).first {
            adapter.getView(it, null, this).findViewById<TextView>(R.id.actionName).text == title
        }
        // Clicks by position with no view, as the grid's item listener receives it.
        performItemClick(null, position, position.toLong())
    }

    @Test
    fun theLoggedInTabShowsTheUsersNameLevelPointsAndOrderCountsFromTheServer() {
        val user = logIn()
        // Growth 1500 is what the level name below is checked against, and 20 points are what the
        // points label shows.
        server.members().addGrowth(user, 1500)
        server.members().addPoints(user, 20, "签到")
        place(user)
        place(user)
        server.pay().payOrder(place(user))
        // Four orders: two unpaid, one paid, one paid and shipped. That gives badges "2" for pay,
        // "1" for send and "1" for receive, as asserted last.
        place(user).also { server.pay().payOrder(it); server.orders().shipOrder(it) }
        val mine = mineTab(Robolectric.buildActivity(BundleActivity::class.java).setup().get())
        assertEquals("小红", mine.text(R.id.mineName))
        assertFalse(mine.shown(R.id.mineLogin))
        // The level area appears only once the server's member data has loaded.
        waitFor { mine.shown(R.id.mineLevelArea) }
        assertEquals("白银会员", mine.text(R.id.mineLevelName))
        assertEquals("积分20", mine.text(R.id.minePoints))
        waitFor { mine.badges() == listOf("2", "1", "1", "", "") }
    }

    /** Logs the server's account in from the logged-out tab's login entry. */
    private fun MineFragment.logInHere() {
        // From the logged-out tab's login entry through the login page, logging in the class-wide
        // account.
        requireView().findViewById<View>(R.id.mineLogin).tap()
        val page = follow(AddAccountActivity::class.java)
        page.findViewById<EditText>(R.id.qihoo_accounts_zhang_hao).setText("minefan")
        page.findViewById<EditText>(R.id.qihoo_accounts_password).setText("s3cret")
        page.findViewById<View>(R.id.login_btn).performClick()
        // The tab shows its info area once it has noticed the login.
        waitFor { shown(R.id.mineInfoArea) }
    }

    /** The logged-in tab's head tapped, and the camera or gallery chosen in the dialog it offers. */
    private fun MineFragment.changeHead(source: Int) {
        // Granted in advance so the camera and gallery choices proceed without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        requireView().findViewById<View>(R.id.mineHead).tap()
        // The latest dialog is the source chooser the head tap opened; source is the id of its
        // camera or gallery entry.
        ShadowDialog.getLatestDialog().findViewById<View>(source).performClick()
    }

    /** Asks the crop page the fragment opened for a square picture: its request, and the file it writes. */
    private fun BundleActivity.crop(size: Int): Pair<ShadowActivity.IntentForResult, File> {
        // The crop is started for a result, so it is taken from the results queue, not the plain
        // start queue.
        val crop = shadowOf(this).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(size, crop.intent.getIntExtra("outputX", 0))
        // The crop's output file comes from the EXTRA_OUTPUT URI's path, where the test writes the
        // cropped image.
        return crop to File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
    }

    @Test
    fun theLoggedOutTabOffersLoginAndShowsTheUserOnceLoggedIn() {
        val mine = mineTab(Robolectric.buildActivity(BundleActivity::class.java).setup().get())
        assertTrue(mine.shown(R.id.mineLogin))
        assertFalse(mine.shown(R.id.mineInfoArea))
        mine.logInHere()
        assertEquals("小明", mine.text(R.id.mineName))
        assertFalse(mine.shown(R.id.mineLogin))
        assertEquals(member, AccountStorage.getAccount()!!.mQID)
    }

    @Test
    fun aHeadPickedInThePickerIsCroppedAndUploadedThroughTheLoginService() {
        // MediaStoreImages.put returns a pair whose first element is the new picture's URI,
        // compared below with the crop's source.
        MediaStoreImages.install()
        val photo = MediaStoreImages.put("head").first
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        val mine = mineTab(bundle)
        mine.logInHere()
        mine.changeHead(com.qihoo.mall.mnemosyne.R.id.tvGallery)
        val pick = shadowOf(bundle).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectorActivity::class.java, pick.intent).setup().get()
        lateinit var grid: RecyclerView
        // The picker loads its media asynchronously; the wait holds until the list has two items,
        // keeping the view found.
        waitFor { picker.findViewById<RecyclerView>(com.qihoo.mall.mnemosyne.R.id.rvMedia)?.also { grid = it }?.adapter?.itemCount == 2 }
        grid.measure(0, 0)
        // A RecyclerView creates view holders only after measure and layout, so without these
        // findViewHolderForAdapterPosition would return null.
        grid.layout(0, 0, 720, 1280)
        // The item at position 1 is checked, then confirmed with the sure button.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(com.qihoo.mall.mnemosyne.R.id.checkView).performClick()
        picker.findViewById<View>(com.qihoo.mall.mnemosyne.R.id.tvSure).performClick()
        // Hands the picker's result back to the bundle, as the framework would on return.
        shadowOf(bundle).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // The head is cropped to 160 by 160 pixels.
        val (crop, file) = bundle.crop(160)
        assertEquals(photo, crop.intent.data)
        // Writes the image a crop app would leave behind, at the requested size.
        file.outputStream().use { Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(bundle).receiveResult(crop.intent, Activity.RESULT_OK, null)
        // The new avatar URL must point at this member's head image on the account server and
        // carry a ?v= suffix.
        waitFor { AccountStorage.getAccount()?.avatorUrl?.startsWith("http://accounts.example/head/$member.png?v=") == true }
        // The image served at that URL must equal, byte for byte, the file the crop wrote.
        assertArrayEquals(file.readBytes(), URL(AccountStorage.getAccount()!!.avatorUrl).openStream().use { it.readBytes() })
    }

    @Test
    fun aPhotoTakenOnItsSideIsTurnedUprightBeforeTheCrop() {
        // External storage is reported as mounted, where the camera photo and the crop input are
        // kept.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        val mine = mineTab(bundle)
        mine.logInHere()
        mine.changeHead(com.qihoo.mall.mnemosyne.R.id.tvCamera)
        val camera = shadowOf(bundle).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera writes a 40x20 photo whose EXIF says to turn it a quarter clockwise.
        val photo = File(AppStorage.getPhotoPath())
        // Width 40, height 20.
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        // RESULT_OK with null data, as a camera that writes to a given output returns.
        shadowOf(bundle).receiveResult(camera.intent, Activity.RESULT_OK, null)

        // Only the crop request matters here; its output file is not used.
        val (crop, _) = bundle.crop(160)
        // The FileProvider's "external" root is the external storage.
        val turned = File(Environment.getExternalStorageDirectory(), crop.intent.data!!.path!!.removePrefix("/external/"))
        // Decodes the image handed to the crop, which the app wrote after reading the EXIF
        // orientation.
        val upright = BitmapFactory.decodeFile(turned.path)
        // A quarter turn swaps the sides: 40×20 becomes 20 wide and 40 high.
        assertEquals(listOf(20, 40), listOf(upright.width, upright.height))
    }

    @Test
    fun theTabsEntriesAndTheServersGridOpenTheirPages() {
        val user = logIn()
        // Gives the user one coupon, whose count the first action cell shows.
        server.members().giveCoupon(user, "all5")
        val mine = mineTab(Robolectric.buildActivity(BundleActivity::class.java).setup().get())
        val grid = mine.requireView().findViewById<GridView>(R.id.actionGridView)
        // The server's action grid appears, with four entries, only once loaded.
        waitFor { grid.visibility == View.VISIBLE && grid.adapter.count == 4 }
        assertEquals("1张", grid.adapter.getView(0, null, grid).findViewById<TextView>(R.id.actionTag).text.toString())
        // Each tap must start its page; follow fails the test if another page starts instead.
        grid.tapItem("我的优惠券")
        follow(MyCouponActivity::class.java)
        grid.tapItem("我的积分")
        follow(MyPointsActivity::class.java)
        grid.tapItem("会员中心")
        follow(VipCenterActivity::class.java)
        grid.tapItem("分享赚")
        follow(MyShareRewardActivity::class.java)

        val orders = mine.requireView().findViewById<GridView>(R.id.orderGridView)
        // Position 2, the third order cell, opens the orders page on tab 3, one past its position;
        // tab 0 is the full list, as the next check shows.
        orders.performItemClick(null, 2, 2)
        assertEquals(3, follow(MyOrderActivity::class.java).intent.getIntExtra("order_tab", -1))
        mine.requireView().findViewById<View>(R.id.mineOrderAll).tap()
        assertEquals(0, follow(MyOrderActivity::class.java).intent.getIntExtra("order_tab", -1))
        // The points label shows only once the member data has loaded.
        waitFor { mine.shown(R.id.minePoints) }
        mine.requireView().findViewById<View>(R.id.minePoints).tap()
        follow(MyPointsActivity::class.java)
        mine.requireView().findViewById<View>(R.id.mineValue).tap()
        follow(GrowthValueActivity::class.java)
        mine.requireView().findViewById<View>(R.id.mineVipButton).tap()
        follow(VipCenterActivity::class.java)
    }

    @Test
    fun theVipCardOffersToJoinAndAMemberToRenew() {
        val user = logIn()
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        val mine = mineTab(bundle)
        // Before any membership the button offers to join and the membership area stays hidden.
        waitFor { mine.text(R.id.mineVipButton) == "立即开通" }
        assertEquals("开通会员享专属折扣", mine.text(R.id.mineVipInfo))
        assertFalse(mine.shown(R.id.mineVipArea))
        server.members().setVip(user, 10, 20)
        // A LoginEvent makes the tab fetch its data again, picking up the membership just set on
        // the server.
        EventBus.getDefault().post(LoginEvent())
        waitFor { mine.text(R.id.mineVipButton) == "立即续费" }
        assertTrue(mine.shown(R.id.mineVipArea))
        // A member sees an expiry line in place of the join offer.
        assertTrue(mine.text(R.id.mineVipInfo).startsWith("有效期至"))
    }

    @Test
    fun theJumpMineOpensTheBundleOnTheMineTab() {
        // The jump link must start the bundle, not show the tab itself.
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/Mine"))).setup()
        val bundle = follow(BundleActivity::class.java)
        // Page 3, the fourth page, is the mine tab.
        assertEquals(3, bundle.findViewById<NoPagingViewPager>(R.id.bundleViewPager).currentItem)
        assertTrue(mineTab(bundle).shown(R.id.mineLogin))
    }

    @Test
    fun theContainerShowsTheMineTabOnItsOwn() {
        // ContainerActivity holds a MineFragment in fragmentContainer; the cast fails if anything
        // else is there.
        val host = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val mine = host.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as MineFragment
        // No account is stored in this test, so the tab shows its login entry.
        assertTrue(mine.shown(R.id.mineLogin))
    }
}
