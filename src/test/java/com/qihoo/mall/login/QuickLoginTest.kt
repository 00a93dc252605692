/*
 * Tests which carrier one-tap logins the login service offers and how they end, using the account
 * server's switch list and its net-id service. Before each test the switches are emptied, the
 * app's net-id client is registered, and no SIM number is known. unicomSim then gives the device a
 * SIM, mobile data and a number the net-id service knows. loginPages calls the ILogin service and
 * builds the page it starts once a given wait succeeds; waitOnCellular answers the app's cellular
 * network requests while it polls. carrierPage skips the service and opens a carrier page directly
 * with the masked number in its extras.
 */
package com.qihoo.mall.login

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.login.listener.LoginListener
import com.qihoo.mall.waitFor
import com.qihoo360.accounts.ui.R
import com.qihoo360.accounts.ui.a.AddAccountActivity
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer

/**
 * The carrier one-tap logins the account server offers, and their pages. The net-id service starts
 * within a test, so its TLS is that of Robolectric's Android host (Conscrypt), as the app's.
 */
@RunWith(RobolectricTestRunner::class)
class QuickLoginTest {
    /**
     * One server and one account for the whole class; the per-test state is set again in
     * loggedOut.
     */
    companion object {
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            // Holds the phone number that unicomSim gives the SIM, so a one-tap login resolves to
            // this account.
            server.accounts().addAccount("unicom", "pass-word1", "联通用户", "13100001234", "")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun loggedOut() {
        AccountStorage.clearAccount()
        AgreementState.agreed = true
        // Cleared so that the waits for a non-null toast see only this test's toast.
        ShadowToast.reset()
        // With no arguments, no carrier login is enabled until a test enables some.
        server.accounts().setQuickLogins()
        // Registers the app's client id, secret and package with the net-id service so its
        // requests are accepted.
        server.netId().addClient(LoginSdkInitializer.CU_CLIENT_ID, LoginSdkInitializer.CU_CLIENT_SECRET,
            "com.qihoo.iotmall")
        // No SIM number is known unless unicomSim sets one.
        server.netId().setSimMobile(null)
    }

    /**
     * A getter, so each access fetches the application's ConnectivityManager again.
     */
    private val connectivity get() =
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    /** A China Unicom SIM whose number the carrier's gateway knows, with mobile data on. */
    private fun unicomSim() {
        // The net-id service reports this number for the SIM.
        server.netId().setSimMobile("13100001234")
        val phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        // Subscription 1 becomes the default data subscription, and the same TelephonyManager
        // serves it.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1)
        shadowOf(phone).setTelephonyManagerForSubscriptionId(1, phone)
        shadowOf(phone).setDataEnabled(true)
        // The active network is a connected mobile (TYPE_MOBILE) network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** waitFor, while each cellular network the app asks for comes up (or, with up false, times out). */
    private fun waitOnCellular(condition: () -> Boolean, up: Boolean = true) = waitFor {
        // The app may register callbacks while the list is being copied. A
        // ConcurrentModificationException then skips this round, and a later round answers them.
        val asked = try {
            shadowOf(connectivity).networkCallbacks.toList()
        } catch (e: ConcurrentModificationException) {
            emptyList()
        }
        // Every callback seen is answered on every round, so one may be told more than once; with
        // up true each gets a network with id 100.
        asked.forEach { if (up) it.onAvailable(ShadowNetwork.newInstance(100)) else it.onUnavailable() }
        condition()
    }

    /** The login pages the app's login service opens, once it has what it waits for. */
    private fun loginPages(ready: (() -> Boolean) -> Unit = ::waitFor): Activity {
        // The service is called with a bare activity as context.
        ARouter.getInstance().navigation(ILogin::class.java).login(Robolectric.buildActivity(Activity::class.java).setup().get())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // ready decides how the wait runs: plain waitFor by default, or waitOnCellular where the
        // app must first reach a cellular network.
        ready { app.peekNextStartedActivity() != null }
        // nextStartedActivity consumes the recorded start, so the next test or call does not see
        // it again.
        return Robolectric.buildActivity(AddAccountActivity::class.java, app.nextStartedActivity).setup().get()
    }

    /** A carrier's page opened first, as a host does once the carrier has given the SIM's masked number. */
    private fun carrierPage(page: String): Activity {
        // firstPage makes the named carrier page the first one shown.
        val args = AccountLoginParamsBuilder().firstPage(page).build()
        // The masked number a host passes once the carrier has given it.
        args.putString("qihoo_account_umc_login_phone_number", "13800001111")
        // The callback listener travels in the extras as a Serializable.
        args.putSerializable("qihoo_account_callback_listener", LoginListener())
        val intent = Intent(RuntimeEnvironment.getApplication(), AddAccountActivity::class.java).putExtras(args)
        return Robolectric.buildActivity(AddAccountActivity::class.java, intent).setup().get()
    }

    @Test
    fun theLoginOffersOnlyTheCarrierLoginsTheServerEnablesAndFallsBackToTheAccountPage() {
        // The SIM is ready in both steps, so only the server's switches decide what is offered.
        unicomSim()
        // Nothing enabled: the account/password page, though the SIM's carrier would answer.
        assertNotNull(loginPages().findViewById<View>(R.id.qihoo_accounts_zhang_hao))
        // China Mobile and China Telecom enabled: neither reaches its carrier here, and Unicom is not offered.
        server.accounts().setQuickLogins("cm", "ct")
        // Enabled carriers are tried over cellular, so the wait answers network requests.
        val page = loginPages(::waitOnCellular)
        assertNotNull(page.findViewById<View>(R.id.qihoo_accounts_zhang_hao))
        // No one-tap number view is present, so no carrier page was shown.
        assertEquals(null, page.findViewById<View>(R.id.qihoo_accounts_umc_phone_number))
    }

    @Test
    fun aUnicomSimWhoseCellularNetworkNeverComesUpFallsBackToTheAccountPage() {
        unicomSim()
        server.accounts().setQuickLogins("cu")
        // up = false answers each request with onUnavailable, and the service must still open the
        // account page.
        assertNotNull(loginPages { waitOnCellular(it, up = false) }.findViewById<View>(R.id.qihoo_accounts_zhang_hao))
    }

    @Test
    fun aUnicomOneTapLoginThroughTheNetIdServiceLogsInTheAccountHoldingTheSimsNumber() {
        unicomSim()
        server.accounts().setQuickLogins("cu")
        // cu enabled and reachable: the one-tap page comes up first.
        val page = loginPages(::waitOnCellular)
        // The masked number shows the first three and last four digits with four asterisks
        // between.
        assertEquals("131****1234", page.findViewById<TextView>(R.id.qihoo_accounts_umc_phone_number).text.toString())
        page.findViewById<View>(R.id.login_btn).performClick()
        // The login also goes over cellular, so the network requests keep being answered until the
        // account is stored.
        waitOnCellular({ AccountStorage.isLoggedIn() })
        assertEquals("unicom", AccountStorage.getAccount()!!.userName)
    }

    @Test
    fun theChinaMobilePageShowsTheCarriersError() {
        // No SIM or cellular network is set up here, so this carrier's login can only fail.
        carrierPage("qihoo_account_umc_cm_login_view").findViewById<View>(R.id.login_btn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // This page shows only the generic failure text.
        assertEquals("一键登录失败", ShadowToast.getTextOfLatestToast())
        assertFalse(AccountStorage.isLoggedIn())
    }

    @Test
    fun theChinaTelecomPageShowsTheCarriersError() {
        carrierPage("qihoo_account_umc_ct_login_view").findViewById<View>(R.id.login_btn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // This page appends the carrier's reason in brackets to the same failure text.
        assertEquals("一键登录失败[carrier gateway unreachable]", ShadowToast.getTextOfLatestToast())
        assertFalse(AccountStorage.isLoggedIn())
    }
}
