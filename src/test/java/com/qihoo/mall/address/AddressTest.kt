/*
 * Drives the address book and address editor screens under Robolectric against one stub mall
 * server, then checks both what the screens show and what the server stored. Before each test a
 * new account id is saved, and every server call in that test uses the same id, so a test never
 * sees addresses another test added. Helpers open a screen through the router, wait for the start
 * intent it records, and build the activity from that intent. The list and picker RecyclerViews
 * are measured and laid out by hand so their view holders exist. Results from the editor are
 * handed back to the list by hand.
 */
package com.qihoo.mall.address

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.lastClickTime
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.data.address.AddressItem
import com.qihoo.mall.nextStarted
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    companion object {
        /**
         * Shared by every test of the class: started before the first and stopped after the last.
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
         * Kept in the companion, so the count survives JUnit's new instance per test; the first
         * test runs as 8001, the next as 8002, and so on.
         */
        private var qid = 8000
    }

    /**
     * Reads the latest toast's text through the TextView in its custom view; null when no toast
     * was shown or its view lacks that TextView.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()

    @Before
    fun loggedIn() {
        // Bumped before the account is saved, so this test's id is one no earlier test used.
        qid++
        AccountStorage.saveAccount(QihooAccount("u", qid.toString(), "q", "t", false, null))
        // The storage permissions are granted up front, so the screens find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /** A tap that the screens' repeat-tap guard lets through. */
    private fun View.tap() {
        // The guard compares against this shared timestamp; zeroing it makes the click look far
        // from any earlier one.
        lastClickTime = 0
        performClick()
    }

    private fun <T : Activity> started(cls: Class<T>): T {
        var intent: Intent? = null
        // The first intent popped is kept and checked again on later polls rather than replaced,
        // so the first activity started must be cls or the wait never ends.
        waitFor { (intent ?: nextStarted())?.also { intent = it }?.component?.className == cls.name }
        // Built from the recorded intent, so the activity sees the extras the router put in;
        // setup() runs it through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The address book, as the route opens it, with its rows laid out. */
    private fun addressBook(rows: Int): AddressListActivity {
        // The router only records the start here; started() below turns it into an activity.
        ARouter.getInstance().build("/address/addressList").navigation(RuntimeEnvironment.getApplication())
        val list = started(AddressListActivity::class.java)
        // The list loads its rows asynchronously; rows() lays the list out again on every poll, so
        // the count reflects what was bound.
        waitFor { list.rows().adapter!!.itemCount == rows }
        return list
    }

    private fun AddressListActivity.rows() = findViewById<RecyclerView>(R.id.recyclerView).apply {
        measure(0, 0)
        // Without a layout the RecyclerView makes no view holders; 720 by 1280 leaves row() able
        // to reach only the rows that fit.
        layout(0, 0, 720, 1280)
    }

    /**
     * Throws through !! for a position with no holder, such as a row below the laid-out height.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Hands the detail screen's result back to the list, as Android does when it closes. */
    private fun AddressListActivity.resultOf(detail: AddressDetailActivity) =
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)

    /**
     * Sets only the three text fields; the region and the default switch keep whatever they had.
     */
    private fun AddressDetailActivity.fill(name: String, phone: String, street: String) {
        findViewById<EditText>(R.id.editName).setText(name)
        findViewById<EditText>(R.id.editPhoneNum).setText(phone)
        findViewById<EditText>(R.id.editAddress).setText(street)
    }

    /** Picks province, city and district in the region picker, by the names it lists. */
    private fun AddressDetailActivity.pickRegion(vararg names: String) {
        // The editor first brings the shipped region database (3) up to the server's, off the main thread.
        waitFor { AppStorage.getAddressDbVersion() > 3 }
        // Opens the region picker; the newest dialog is taken to be it.
        findViewById<View>(R.id.tvSelect).performClick()
        val picker: Dialog = ShadowDialog.getLatestDialog()
        for (name in names) {
            // Looked up and laid out again for each name, because the tap before changed what the
            // list shows.
            val list = picker.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 720, 1280) }
            // first() throws when no row has that exact text, failing the test at the missing
            // name.
            val position = (0 until list.adapter!!.itemCount).first {
                (list.row(it) as TextView).text == name
            }
            // tap() rather than performClick(), since the picks follow each other too fast for the
            // repeat-tap guard.
            list.row(position).tap()
        }
    }

    @Test
    fun anAddressIsAddedWithItsRegionFromThePicker() {
        val list = addressBook(0)
        // onForward on the empty list starts the editor for a new address, which started() then
        // builds.
        list.onForward()
        val detail = started(AddressDetailActivity::class.java)
        detail.fill("王五", "13600000000", "科技园1号")
        detail.pickRegion("广东省", "深圳市", "南山区")
        // The region label joins the three picked names with single spaces.
        assertEquals("广东省 深圳市 南山区", detail.findViewById<TextView>(R.id.tvSelect).text.toString())
        detail.findViewById<View>(R.id.llSave).performClick()
        // The save only reaches the server asynchronously; the server's store is read once the
        // editor finishes.
        waitFor { detail.isFinishing }

        // single() fails on zero or several addresses, so exactly one save must have reached the
        // server for this user.
        val saved = server.checkout().addressesOf(qid.toString()).single()
        assertEquals("王五", saved["realname"])
        assertEquals("广东省", saved["provinceName"])
        // The county is stored as a number, not the district name, while detail joins the three
        // names and the street.
        assertEquals(440305, saved["county"])
        assertEquals("广东省 深圳市 南山区 科技园1号", saved["detail"])
        list.resultOf(detail)
        // After the result comes back, the list reloads from the server and shows the new row.
        waitFor { list.rows().adapter!!.itemCount == 1 }
    }

    @Test
    fun anAddressIsEditedAndDeletedFromItsDetail() {
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        server.checkout().addAddress(qid.toString(), "李四", "13700000000", "上海市", "上海市", "徐汇区", "二号")
        val list = addressBook(2)
        // Row 1 is the second address added, so the editor opens on it, as the name check below
        // confirms.
        list.rows().row(1).findViewById<View>(R.id.llItem).performClick()
        val edit = started(AddressDetailActivity::class.java)
        assertEquals("李四", edit.findViewById<EditText>(R.id.editName).text.toString())
        edit.findViewById<EditText>(R.id.editName).setText("李小四")
        edit.findViewById<View>(R.id.llSave).performClick()
        waitFor { edit.isFinishing }
        // Index 1 relies on the server keeping addresses in the order they were added.
        assertEquals("李小四", server.checkout().addressesOf(qid.toString())[1]["realname"])

        list.resultOf(edit)
        // The list reloads after the result; the wait ends once row 1 shows the edited name.
        waitFor { (list.rows().row(1).findViewById<TextView>(R.id.tvName)).text == "李小四" }
        list.rows().row(0).findViewById<View>(R.id.llItem).performClick()
        val delete = started(AddressDetailActivity::class.java)
        // onForward in an existing address's editor asks before deleting; commonAlertRight is the
        // confirming button of that dialog.
        delete.onForward()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.commonAlertRight).performClick()
        waitFor { delete.isFinishing }
        val left = server.checkout().addressesOf(qid.toString()).single()
        assertEquals("李小四", left["realname"])
        // The one address left is reported as the default.
        assertEquals(true, left["default"])
    }

    @Test
    fun deletingThePickedLastAddressLeavesTheOthersToPick() {
        for (name in listOf("张三", "李四", "王五")) {
            server.checkout().addAddress(qid.toString(), name, "13800000000", "北京市", "北京市", "朝阳区", "一号")
        }
        // Opens the list with addressListType 1 and addressListSelectPosition 2, the position of
        // the last of the three rows, the one deleted below.
        ARouter.getInstance().build("/address/addressList").withInt("addressListType", 1)
            .withInt("addressListSelectPosition", 2).navigation(RuntimeEnvironment.getApplication())
        val list = started(AddressListActivity::class.java)
        waitFor { list.rows().adapter!!.itemCount == 3 }
        // tap() so the guard does not drop the delete tap on a freshly opened list.
        list.rows().row(2).findViewById<View>(R.id.tvDelete).tap()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.commonAlertRight).performClick()
        waitFor { list.rows().adapter!!.itemCount == 2 }
        // The other two stay on the server, in the order they were added.
        assertEquals(listOf("张三", "李四"), server.checkout().addressesOf(qid.toString()).map { it["realname"] })
    }

    @Test
    fun backAfterFlippingOnlyTheDefaultSwitchAsksFirst() {
        server.checkout().addAddress(qid.toString(), "张三", "13800000000", "广东省", "深圳市", "南山区", "一号")
        val list = addressBook(1)
        list.rows().row(0).findViewById<View>(R.id.llItem).performClick()
        val edit = started(AddressDetailActivity::class.java)
        // Only the switch changes; no text field is touched before going back.
        edit.findViewById<Switch>(R.id.setToDefault).toggle()
        edit.onBack()
        // The editor is still open after back: it asks first rather than closing.
        assertFalse(edit.isFinishing)
    }

    @Test
    fun theFormRefusesAnEmptyNameOrABadPhoneItself() {
        ARouter.getInstance().build("/address/addressDetail").withInt("addressDetailType", 0)
            .navigation(RuntimeEnvironment.getApplication())
        val detail = started(AddressDetailActivity::class.java)
        // The region is filled first, so the save fails only on the name, then only on the phone.
        detail.pickRegion("北京市", "北京市", "海淀区")
        detail.fill("", "13600000000", "一号")
        detail.findViewById<View>(R.id.llSave).performClick()
        assertEquals("请填写收货人姓名", toast())
        detail.fill("王五", "1360000", "一号")
        // tap() resets the guard; a plain performClick right after the first save would be
        // dropped.
        detail.findViewById<View>(R.id.llSave).tap()
        assertEquals("手机号码格式不正确", toast())
        // Gives any request the refused saves might still have sent time to reach the server
        // before checking none stored an address.
        Thread.sleep(300)
        assertEquals(0, server.checkout().addressesOf(qid.toString()).size)
    }

    @Test
    fun theEditorUpdatesTheRegionDatabaseThePickerReads() {
        // The server's region database now claims version 5, above the shipped 3, so opening the
        // editor must fetch it.
        server.setAddressVersion(5)
        ARouter.getInstance().build("/address/addressDetail").withInt("addressDetailType", 0)
            .navigation(RuntimeEnvironment.getApplication())
        val detail = started(AddressDetailActivity::class.java)
        waitFor { AppStorage.getAddressDbVersion() == 5 }
        detail.findViewById<View>(R.id.tvSelect).performClick()
        val provinces = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 720, 1280) }
        // The picker's first level lists the server's provinces in its order, proving it reads the
        // updated database.
        assertEquals(listOf("北京市", "上海市", "浙江省", "广东省"),
            (0 until provinces.adapter!!.itemCount).map { (provinces.row(it) as TextView).text.toString() })
    }

    @Test
    fun anUnpaidOrdersAddressIsChangedOnTheServer() {
        val user = qid.toString()
        // The returned value is the new address's id, sent below as address_id.
        val saved = server.checkout().addAddress(user, "张三", "13800000000", "北京市", "北京市", "朝阳区", "一号")
        server.products().answer("/neworder/order", mapOf("qid" to user, "item_id" to "2001", "num" to "1"), "")
        // These two calls go straight to the stub server: the first creates an order for the user,
        // the second attaches the saved address, and the newest order in the products store is
        // taken as that order.
        server.checkout().answer("/neworder/saveuserorder", mapOf("qid" to user, "address_id" to saved.toString()))
        val order = server.products().orders().last()
        // Built by hand as the address the editor receives with the order; type is 1 here.
        val item = AddressItem().apply {
            type = 1
            userName = "张三"
            mobile = "13800000000"
            provinceName = "北京市"
            cityName = "北京市"
            countyName = "朝阳区"
            address = "一号"
        }
        // addressDetailType 3, with the order id and the item, opens the editor for changing that
        // order's address.
        ARouter.getInstance().build("/address/addressDetail").withInt("addressDetailType", 3)
            .withString("addressDetailOrderId", order["id"] as String).withParcelable("addressDetailItem", item)
            .navigation(RuntimeEnvironment.getApplication())
        val detail = started(AddressDetailActivity::class.java)
        // trim() because the label may carry padding around the three names.
        assertEquals("北京市 北京市 朝阳区", detail.findViewById<TextView>(R.id.tvSelect).text.toString().trim())
        detail.findViewById<EditText>(R.id.editName).setText("张小三")
        detail.findViewById<View>(R.id.llSave).tap()
        waitFor { detail.isFinishing }
        // The whole address map of the order is compared, so the new name must be saved and every
        // other field kept, with detail joining the region names and the street.
        assertEquals(mapOf("realname" to "张小三", "mobile" to "13800000000", "province" to "北京市", "city" to "北京市",
            "county" to "朝阳区", "address" to "一号", "detail" to "北京市 北京市 朝阳区 一号"), order["address"])
    }
}
