/*
 * Tests, under Robolectric, how the app answers the wallet plugin's callback: handing it the saved
 * account, opening the wallet through a deep link, running a login for it and sharing through it.
 * One MallServer is started for the whole class and holds the account that the login test signs in
 * with. The texts helper flattens a dialog's view tree so a test can check its labels in order.
 * The login test also finds and builds the page the app started, through loginPage.
 */
package com.qihoo.mall.wallet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.qihoo.credit.share.ShareInfo
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo.wallet.QihooPayWalletPlugin
import com.qihoo.wallet.plugin.core.PluginManager
import com.qihoo.wallet.plugin.dialog.CustomDialog
import com.qihoo360.accounts.QihooAccount
import com.qihoo360.accounts.ui.R
import com.qihoo360.accounts.ui.a.AddAccountActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    companion object {
        /**
         * Set once in startServer before any test runs, and shared by every test in the class.
         */
        private lateinit var server: MallServer
        /**
         * The id that addAccount returned for the account it created; the login test expects the
         * plugin to be handed this id.
         */
        private lateinit var walletUser: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            walletUser = server.accounts().addAccount("walletfan", "s3cret", "钱包", "13800004321", "wallet@mail.example")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /**
     * Walks the tree depth-first, so texts come back in layout order; any subclass of TextView
     * counts, and empty strings are kept for the caller to drop.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun theStartHandsTheWalletTheLoggedInAccount() {
        // Each argument carries a distinct value so the assertion below can show which one the
        // callback reads: qid from the second, q from the third, t from the fourth, with extra
        // coming back empty.
        AccountStorage.saveAccount(QihooAccount("u", "9701", "q9701", "t9701", false, null))
        val account = QihooPayWalletPlugin.getCallback().getAccountInfo(RuntimeEnvironment.getApplication())!!
        assertEquals(listOf("9701", "t9701", "q9701", ""), listOf(account.qid, account.t, account.q, account.extra))
    }

    @Test
    fun theJumpActionWalletFetchesThePluginWhichTheSignatureCheckRefuses() {
        AgreementState.agreed = true
        // setup() takes JumpActivity through create, start and resume, so it handles the deep link
        // straight away.
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/Wallet"))).setup()
        waitFor { (ShadowDialog.getLatestDialog() as? CustomDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Empty texts are dropped before comparing, so only the dialog's title, message and button
        // label must match, in that order.
        assertEquals(listOf("钱包", "wallet：插件未注册", "确定"), texts(dialog.window!!.decorView).filter { it.isNotEmpty() })
        assertFalse(PluginManager.isPluginInstalled("wallet"))
    }

    @Test
    fun aLoginTheWalletAsksForHandsThePluginTheAccountAndClosingTheLoginPagesReportsAFailure() {
        // With no saved account, startLoginActivity has to open the login page.
        AccountStorage.clearAccount()
        val results = mutableListOf<String>()
        val listener = object : QihooPayWalletPlugin.LoginListener {
            override fun onSuccess(qid: String?, q: String?, t: String?) {
                results.add("ok $qid")
            }

            override fun onFailed() {
                results.add("failed")
            }
        }
        val wallet = QihooPayWalletPlugin.getCallback()
        wallet.startLoginActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), listener)
        // Leaving the login page with Back must reach the listener as onFailed.
        loginPage().onBackPressed()
        waitFor { results == listOf("failed") }

        // The same listener is reused, so results keeps the earlier "failed" and the success has
        // to land at index 1.
        wallet.startLoginActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), listener)
        val page = loginPage()
        page.findViewById<EditText>(R.id.qihoo_accounts_zhang_hao).setText("walletfan")
        page.findViewById<EditText>(R.id.qihoo_accounts_password).setText("s3cret")
        page.findViewById<View>(R.id.login_btn).performClick()
        waitFor { results.size == 2 }
        assertEquals("ok $walletUser", results[1])
        // Logging in also saves the account, so the storage holds the id of the account just
        // signed in.
        assertEquals(walletUser, AccountStorage.getAccount()!!.mQID)
    }

    /** The login page the app opened last, built as Android would. */
    private fun loginPage(): Activity {
        var intent: Intent? = null
        // The first intent taken from nextStarted is kept across tries, and the wait ends once
        // that intent names AddAccountActivity.
        waitFor { (intent ?: nextStarted())?.also { intent = it }?.component?.className == AddAccountActivity::class.java.name }
        return Robolectric.buildActivity(AddAccountActivity::class.java, intent).setup().get()
    }

    @Test
    fun aShareWithNothingToShareCountsAsDoneAndOneWithoutAPageIsNot() {
        val wallet = QihooPayWalletPlugin.getCallback()
        // With null share info the call counts as done; with a ShareInfo but a null page it does
        // not.
        assertTrue(wallet.share(null, null, null))
        assertFalse(wallet.share(null, ShareInfo(), null))
    }
}
