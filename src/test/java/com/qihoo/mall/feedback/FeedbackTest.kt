/*
 * Robolectric tests of the feedback screen, reached through the ARouter path /feedback/feedback.
 * Each test saves the same account, 18001. The feedback helper navigates, builds FeedbackActivity
 * from the captured intent, fills in both fields and taps the action bar's submit text. The tests
 * then check the feedbacks the server recorded and the latest toast.
 */
package com.qihoo.mall.feedback

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.storage.AccountStorage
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
import org.robolectric.shadows.ShadowToast
import stubs.server.AppServer
import stubs.server.MallServer

/** Feedback (/feedback/feedback): what the user writes reaches the server, signed; an empty one is not sent. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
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

    @Before
    fun loggedIn() {
        AccountStorage.saveAccount(QihooAccount("u", "18001", "q", "t", false, null))
        // Sets the router's stored context to the application by reflection; navigation in
        // feedback depends on it being set first.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    private fun feedback(content: String, contact: String): FeedbackActivity {
        ARouter.getInstance().build("/feedback/feedback").navigation(RuntimeEnvironment.getApplication())
        // nextStarted hands back the intent the navigation recorded, and the screen is built from
        // it.
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, nextStarted()).setup().get()
        page.findViewById<EditText>(R.id.edt_content).setText(content)
        page.findViewById<EditText>(R.id.edt_contact).setText(contact)
        // Checks the label before clicking, so the tap is known to hit the submit action.
        page.findViewById<TextView>(R.id.action_bar_forward_text).apply { assertEquals("提交", text.toString()) }.performClick()
        return page
    }

    @Test
    fun feedbackIsSentSignedAndTheScreenCloses() {
        val page = feedback("  下单后能改地址吗  ", "13800001111")
        waitFor { page.isFinishing }
        // The content is recorded without the surrounding spaces it was typed with, together with
        // the account id and the contact.
        assertEquals(AppServer.Feedback("18001", "下单后能改地址吗", "13800001111"), server.app().feedbacks().last())
        assertEquals("提交成功", toastText())
    }

    @Test
    fun anEmptyFeedbackOrAWrongNumberIsRefusedByTheScreen() {
        // Counted first so the check below holds whatever earlier tests left on the shared server.
        val before = server.app().feedbacks().size
        val empty = feedback("   ", "13800001111")
        assertEquals("请填写反馈内容", toastText())
        // Contact 12345 is refused as a phone number.
        val wrong = feedback("好用", "12345")
        assertEquals("请填写正确的手机号", toastText())
        // Gives any request that was sent time to reach the server before the count is compared.
        Thread.sleep(300)
        assertEquals(before, server.app().feedbacks().size)
        assertFalse(empty.isFinishing || wrong.isFinishing)
    }

    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.qihoo.frame.R.id.toast)?.text?.toString()
}
