/*
 * Tests the review flow: writing a review for a received order, listing a product's reviews by
 * tag, drafts, refusals, pull-to-refresh and the page shown after posting. Each test builds its
 * orders directly on MallServer (address, order, payment, shipping, receipt) and then drives
 * screens through ARouter and follow. Views are tapped only after forcing a RecyclerView layout so
 * its rows exist. The server starts once for the class, and each @Before moves to a new qid.
 */
package com.qihoo.mall.discussions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.data.config.AirConfig
import com.qihoo.mall.data.config.Config
import com.qihoo.mall.discussions.edit.DiscussionsEditorActivity
import com.qihoo.mall.discussions.list.DiscussionsListActivity
import com.qihoo.mall.discussions.success.DiscussionsPostSuccessActivity
import com.qihoo.mall.image.ImagePreviewActivity
import com.qihoo.mall.mnemosyne.MediaStoreImages
import com.qihoo.mall.mnemosyne.ui.SelectorActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.order.MyOrderActivity
import com.qihoo.mall.order.OrderListFragment
import com.qihoo.mall.product.ProductActivity
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer

/** Reviews: writing them for a received order, a product's reviews by tag, the page after posting. */
@RunWith(RobolectricTestRunner::class)
class DiscussionTest {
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
     * A getter rather than a stored value, so user always reflects the current qid.
     */
    private val user get() = qid.toString()

    @Before
    fun loggedIn() {
        qid++
        AccountStorage.saveAccount(QihooAccount("u", user, "q", "t", false, null))
        AirConfig.setConfig(Config("1"))
        AgreementState.agreed = true
        // Reflection writes the Robolectric application into _ARouter's static mContext field;
        // set(null, ...) addresses it as a static field.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    /** An order of one piece of item (the camera 2001), paid; sent and received unless received is false. Its id. */
    private fun order(received: Boolean = true, item: String = "2001"): String {
        // The id of the new address is passed to saveuserorder below to place the order.
        val address = server.checkout().addAddress(user, "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        server.products().answer("/neworder/order", mapOf("qid" to user, "item_id" to item, "num" to "1"), "")
        server.checkout().answer("/neworder/saveuserorder", mapOf("qid" to user, "address_id" to address.toString()))
        // The order id is taken from the last entry of the server's order list, the one just
        // saved.
        val id = server.products().orders().last()["id"] as String
        server.pay().payOrder(id)
        if (received) {
            server.orders().shipOrder(id)
            // Confirming receipt needs the owner's qid, the order id and a token made of "T"
            // followed by the id.
            server.orders().answer("/user/finishmyorder", mapOf("qid" to user, "id" to id, "token" to "T$id"), "")
        }
        return id
    }

    private fun <T : Activity> follow(cls: Class<T>): T {
        // Starts of other screens (the picker's, opened for a result) are passed over.
        var intent: Intent? = null
        // Each poll consumes one started intent. Those for other classes are dropped, and the
        // first match is kept in intent so later polls stop reading.
        waitFor { (intent ?: nextStarted()?.takeIf { it.component?.className == cls.name })?.also { intent = it } != null }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun View.tap() {
        // lastClickTime is zeroed before every click, so the time of an earlier tap has no bearing
        // on this one.
        lastClickTime = 0
        performClick()
    }

    private fun RecyclerView.rows(): List<View> {
        measure(0, 0)
        // The 720 by 5000 layout binds every row that fits into a child view; rows beyond 5000
        // pixels would not be returned.
        layout(0, 0, 720, 5000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    /** The review editor as the to-review tab of my orders opens it for the order. */
    private fun editorFromMyOrders(id: String): DiscussionsEditorActivity {
        ARouter.getInstance().build("/order/myOrders").withInt("order_tab", 6).navigation(RuntimeEnvironment.getApplication())
        val orders = follow(MyOrderActivity::class.java)
        lateinit var list: RecyclerView
        // The to-review tab is opened by order_tab 6. Its list is the fragment whose order_type
        // argument is 5 and whose view has been created.
        waitFor {
            orders.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
                .firstOrNull { it.arguments?.getInt("order_type") == 5 && it.view != null }
                ?.view?.findViewById<RecyclerView>(com.qihoo.mall.order.R.id.recycleView)?.also { list = it } != null
        }
        lateinit var row: View
        // The order's row is matched by its order-number text ending in this id.
        waitFor { list.rows().firstOrNull { it.findViewById<TextView>(R.id.tvOrderId)?.text == "订单号：$id" }?.also { row = it } != null }
        row.findViewById<View>(R.id.tvDiscuss).tap()
        return follow(DiscussionsEditorActivity::class.java)
    }

    private fun editor(id: String): DiscussionsEditorActivity {
        ARouter.getInstance().build("/discussion/editor").withString("order_id", id).navigation(RuntimeEnvironment.getApplication())
        return follow(DiscussionsEditorActivity::class.java)
    }

    /** The editor's product rows, once loaded. */
    private fun DiscussionsEditorActivity.items(): List<View> {
        val list = findViewById<RecyclerView>(R.id.discussionEditorList)
        waitFor { list.adapter!!.itemCount > 0 }
        // Only rows containing a review field are product rows; other rows of the list are
        // dropped.
        return list.rows().filter { it.findViewById<View>(R.id.productDiscussion) != null }
    }

    /** Whether the page shows its network error instead of its content. */
    private fun Activity.showsError() = findViewById<View>(com.qihoo.mall.common.R.id.networkError)?.isShown == true

    /** The texts of the reviews the list shows. */
    private fun RecyclerView.reviews() = rows().mapNotNull { it.findViewById<TextView>(R.id.discussion)?.text?.toString() }

    /** The tag labels of the list's header, with the one selected. */
    private fun RecyclerView.tags(): List<TextView> {
        // The list's first row is itself a RecyclerView of tags, each bound as a TextView.
        val header = rows().first() as RecyclerView
        return header.rows().map { it as TextView }
    }

    /** Picks the device's newest photo in the picker the editor's row opens for its images, and hands the pick back. */
    private fun DiscussionsEditorActivity.pickPhoto(item: View) {
        // Before any image is picked, the images list holds just the upload cell.
        item.findViewById<RecyclerView>(R.id.productDiscussionImages).rows().single()
            .findViewById<View>(R.id.productDiscussionUploadImage).tap()
        // The picker is opened for a result, so it is built from that same intent.
        val started = shadowOf(this).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectorActivity::class.java, started.intent).setup().get()
        lateinit var grid: RecyclerView
        // Two cells mean the camera cell plus the one photo the test put into the media store.
        waitFor { picker.findViewById<RecyclerView>(com.qihoo.mall.mnemosyne.R.id.rvMedia)?.also { grid = it }?.adapter?.itemCount == 2 }
        // The camera cell first, then the photos, newest first.
        grid.rows()[1].findViewById<View>(com.qihoo.mall.mnemosyne.R.id.checkView).performClick()
        picker.findViewById<View>(com.qihoo.mall.mnemosyne.R.id.tvSure).performClick()
        // The picker's result code and intent are handed back to the editor, as the system does
        // when the picker finishes.
        shadowOf(this).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun aReviewOfAReceivedOrderWithRatingTextAndAPhotoIsFoundInTheProductsReviewsUnderItsTags() {
        MediaStoreImages.install()
        // The photo's file path is kept so its bytes can be compared with what the server returns.
        val (_, photo) = MediaStoreImages.put("review")
        val id = order()
        val page = editorFromMyOrders(id)
        val item = page.items().single()
        assertEquals("星辰 智能摄像机 C1", item.findViewById<TextView>(R.id.productTitle).text.toString())
        ((item.findViewById<ViewGroup>(R.id.productRank)).getChildAt(2)).tap()
        item.findViewById<EditText>(R.id.productDiscussion).setText("画面清楚，安装简单。")
        page.pickPhoto(item)
        val images = page.items().single().findViewById<RecyclerView>(R.id.productDiscussionImages)
        // After one pick, the upload cell counts 1 of at most 9.
        assertEquals("(1/9)", images.rows()[0].findViewById<TextView>(R.id.productDiscussionUploadImageCount).text.toString())
        assertEquals(View.VISIBLE, images.rows()[1].findViewById<View>(R.id.productDiscussionImage).visibility)
        page.findViewById<View>(R.id.discussionEditorPostButton).tap()
        waitFor { page.isFinishing }
        assertEquals("评价成功", toast())

        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ProductDetail?item_id=2001"))).setup()
        val product = follow(ProductActivity::class.java)
        waitFor { product.findViewById<TextView>(R.id.productDiscussionContent).text == "画面清楚，安装简单。" }
        product.findViewById<View>(R.id.productDiscussionAll).tap()
        val reviews = follow(DiscussionsListActivity::class.java)
        val list = reviews.findViewById<RecyclerView>(R.id.discussionList)
        // The new review is listed first, before the existing one.
        waitFor { list.reviews() == listOf("画面清楚，安装简单。", "夜视效果很好。") }
        // The counts cover both reviews: two in all, one with a photo, and one each in the two
        // rating tags the reviews fall into.
        assertEquals(listOf("全部(2)", "有图(1)", "好评(1)", "中评(1)", "差评(0)"), list.tags().map { it.text.toString() })
        assertEquals(listOf(true, false, false, false, false), list.tags().map { it.isSelected })
        list.tags()[1].tap()
        waitFor { list.reviews() == listOf("画面清楚，安装简单。") && list.tags()[1].isSelected }
        // The three-star review shows under tag 3, and the list keeps only it once that tag is
        // selected.
        list.tags()[3].tap()
        waitFor { list.reviews() == listOf("画面清楚，安装简单。") && list.tags()[3].isSelected }
        // The photo is the one picked, as the server keeps it; a tap opens it in the previewer.
        val picture = list.rows()[1].findViewById<RecyclerView>(R.id.discussionImages).rows().single()
        picture.findViewById<View>(R.id.discussionImage).tap()
        val preview = nextStarted()!!
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        val url = preview.getStringArrayListExtra("image_preview_list")!!.single()
        val bytes = java.net.URL(url).openConnection(java.net.Proxy(java.net.Proxy.Type.HTTP,
            java.net.InetSocketAddress("127.0.0.1", System.getProperty("http.proxyPort").toInt()))).getInputStream().readBytes()
        assertEquals(java.io.File(photo).readBytes().toList(), bytes.toList())
    }

    @Test
    fun leavingAChangedReviewSavesItsDraftWhichTheEditorShowsAgain() {
        val id = order(item = "2004")
        val page = editor(id)
        val item = page.items().single()
        ((item.findViewById<ViewGroup>(R.id.productRank)).getChildAt(3)).tap()
        item.findViewById<EditText>(R.id.productDiscussion).setText("还在用，稍后再评。")
        page.onBackPressed()
        // Leaving with changes opens an alert, and its left button lets the page finish with the
        // draft saved.
        ShadowDialog.getLatestDialog().findViewById<View>(com.qihoo.mall.common.R.id.commonAlertLeft).performClick()
        waitFor { page.isFinishing }

        // A new editor for the same order shows the saved text and rating again.
        val again = editor(id).items().single()
        assertEquals("还在用，稍后再评。", again.findViewById<EditText>(R.id.productDiscussion).text.toString())
        assertEquals("4星", again.findViewById<TextView>(R.id.productRankText).text.toString())
    }

    @Test
    fun anOrderNotReceivedOrAlreadyReviewedHasNothingToReviewAndARefusedPostStays() {
        val sent = editor(order(received = false))
        // An order that was paid but never received leaves the editor on its network error.
        waitFor { sent.showsError() }

        // A review posted after the account changed is refused: the order is not the new account's.
        val id = order(item = "2006")
        val page = editor(id)
        page.items().single().findViewById<EditText>(R.id.productDiscussion).setText("很好")
        // The account is switched to another qid before posting, so the order no longer belongs to
        // the poster and the post is refused with a toast.
        AccountStorage.saveAccount(QihooAccount("u", "$user-2", "q", "t", false, null))
        page.findViewById<View>(R.id.discussionEditorPostButton).tap()
        waitFor { toast() == "该商品不可评价或已评价" }
        assertFalse(page.isFinishing)
        AccountStorage.saveAccount(QihooAccount("u", user, "q", "t", false, null))
        page.findViewById<View>(R.id.discussionEditorPostButton).tap()
        // Back on the owner's account the same post succeeds. The editor then shows an error for
        // the order, since it has been reviewed.
        waitFor { page.isFinishing }
        waitFor { editor(id).showsError() }
    }

    @Test
    fun pullingTheReviewsDownShowsEachReviewOnceWithTheNewOneFirst() {
        ARouter.getInstance().build("/discussion/list").withString("product_id", "1001").navigation(RuntimeEnvironment.getApplication())
        val reviews = follow(DiscussionsListActivity::class.java)
        val list = reviews.findViewById<RecyclerView>(R.id.discussionList)
        // Product 1001 starts with two reviews on the server.
        waitFor { list.reviews() == listOf("手感好，发货快。", "拍照清晰，续航也不错。") }
        // This review is added after the list has loaded, so only a refresh can bring it in.
        server.products().addReview("1001", "小周", "5", "音质不错。")
        val layout = reviews.findViewById<View>(R.id.discussionRefreshLayout)
        val time = SystemClock.uptimeMillis()
        // One gesture, sharing a single down time, pulls from y 10 to 400 and releases, which is
        // what triggers the refresh.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0)) }
        // After the refresh the new review comes first and each old one appears once.
        waitFor { list.reviews() == listOf("音质不错。", "手感好，发货快。", "拍照清晰，续航也不错。") }
    }

    @Test
    fun thePageAfterPostingShowsTheHotList() {
        ARouter.getInstance().build("/discussion/post/success").navigation(RuntimeEnvironment.getApplication())
        val page = follow(DiscussionsPostSuccessActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.suggestProducts)
        waitFor { list.rows().any { it.findViewById<TextView>(R.id.productTitle) != null } }
        // The hot list is fetched straight from the server, to compare with what the page shows.
        val hot = (server.catalogue().answer("/index/gethotlist", mapOf(), "") as Map<*, *>)["data"] as List<*>
        // A 100000-pixel-tall layout binds every row, so no product is left out of the titles.
        list.layout(0, 0, 720, 100000)
        val titles = list.rows().mapNotNull { it.findViewById<TextView>(R.id.productTitle)?.text?.toString() }
        // The page shows every hot product's title, in the server's order.
        assertEquals(hot.map { (it as Map<*, *>)["title"] }, titles)
    }
}
