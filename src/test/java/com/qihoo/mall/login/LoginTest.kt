/*
 * Drives the account login flows end to end under Robolectric against a MallServer that is started
 * once per class and holds one registered account. Each test starts with no stored account and the
 * agreement accepted. It enters login through a jump link, the ILogin service or LoginInterceptor,
 * and takes the intent the app started with nextStarted. It builds that page from the intent,
 * types into its fields and clicks. It then polls with waitFor until AccountStorage, toasts,
 * dialogs, request params, cookies or the server's session records show the outcome. Nothing in
 * this class resets the server between tests; only the stored account is cleared.
 */
package com.qihoo.mall.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.network.HostConfig
import com.qihoo.mall.common.network.simple.CommonParams
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.entry.EntryUrls
import com.qihoo.mall.login.interceptor.LoginInterceptor
import com.qihoo.mall.nextStarted
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo360.accounts.QihooAccount
import com.qihoo360.accounts.ui.R
import com.qihoo360.accounts.ui.a.AddAccountActivity
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.AccountServer
import stubs.server.MallServer

/**
 * All tests share the companion's server and account, and JUnit fixes no order among them, so no
 * test may rely on another having run first.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * BeforeClass and AfterClass methods must be static, hence the companion with JvmStatic; its
     * fields live for the whole class.
     */
    companion object {
        private lateinit var server: MallServer
        /**
         * The id addAccount returns, which each successful login must reproduce as the stored
         * account's mQID.
         */
        private lateinit var qid: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            // Every password login below types this account's user name or its phone number, and
            // the phone and SMS ways use the same number.
            qid = server.accounts().addAccount("mallfan", "s3cret", "小商", "13800001234", "fan@mail.example")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun loggedOut() {
        // Each test begins logged out, so login-gated entries open the login page instead of
        // passing through.
        AccountStorage.clearAccount()
        // Marks the agreement as accepted before any login page is opened.
        AgreementState.agreed = true
    }

    /**
     * Polls for up to 15 seconds. Each round drains the main looper, so replies posted from
     * network threads are delivered, then sleeps 20 ms. The final assert evaluates the condition
     * once more, and on failure its message carries the latest toast, which shows what the page
     * last reported.
     */
    private fun waitFor(condition: () -> Boolean) {
        // A wall-clock deadline, so the budget counts both idle time and sleeps: at 20 ms a round,
        // at most about 750 rounds fit.
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition())
    }

    /** The login page the app opened last, built as Android would. */
    private fun loginPage(): Activity {
        // The non-null assertion fails the test at once if the app started nothing.
        val intent = nextStarted()!!
        // Fails if the app routed to some page other than the standard login page.
        assertEquals(AddAccountActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume with the started intent, so
        // the page reads the same extras the app gave it.
        return Robolectric.buildActivity(AddAccountActivity::class.java, intent).setup().get()
    }

    /**
     * Only fills the fields and clicks; the result comes back asynchronously, so callers follow it
     * with waitFor.
     */
    private fun Activity.logIn(account: String, password: String, captcha: String? = null) {
        findViewById<EditText>(R.id.qihoo_accounts_zhang_hao).setText(account)
        findViewById<EditText>(R.id.qihoo_accounts_password).setText(password)
        // The captcha field is touched only when a code is given, because its row stays hidden
        // until the server asks for one.
        captcha?.let { findViewById<EditText>(R.id.qihoo_accounts_captcha).setText(it) }
        findViewById<View>(R.id.login_btn).performClick()
    }

    /**
     * A bare activity, used only as the context the ILogin service methods take.
     */
    private fun plainActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * A login-gated jump made while logged out must wait for the login, then run with the new
     * account's params and cookies.
     */
    @Test
    fun aLoginJumpActionWhileLoggedOutOpensTheLoginPageAndRunsAfterTheLogin() {
        val jump = Robolectric.buildActivity(JumpActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/MyOrder?tab_id=1&utmSource=mail"))).setup().get()
        // Lets JumpActivity handle the link; being logged out, it starts the login page instead of
        // running the action.
        shadowOf(Looper.getMainLooper()).idle()
        // refresh() rebuilds the params; having no utm_source yet shows the action has not run
        // before the login.
        assertFalse(CommonParams.refresh()!!.getParams().containsKey("utm_source"))

        val page = loginPage()
        page.logIn("mallfan", "s3cret")
        waitFor { AccountStorage.isLoggedIn() }
        val account = AccountStorage.getAccount()!!
        assertEquals(qid, account.mQID)
        assertEquals("小商", account.nickName)
        // The tokens stored on the device must match a session the server opened.
        assertTrue(server.accounts().hasSession(account.mQ, account.mT))
        // The action ran: it records its source in the request params, which now carry the account.
        waitFor { CommonParams.getInstance()!!.getParams()["utm_source"] == "mail" }
        assertEquals(qid, CommonParams.getInstance()!!.getParams()["qid"])
        // The mall host's cookies must carry the stored Q token, e.g. "Q=" followed by account.mQ.
        assertTrue(CookieManager.getInstance().getCookie(HostConfig.getMallMainHost()).contains("Q=${account.mQ}"))
        // Advances the clock a second so that a finish the page schedules after success can run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(page.isFinishing)
        // Finished here so the jump activity does not outlive this test.
        jump.finish()
    }

    /**
     * Closing the login page must discard the pending action. A later login must then use the
     * full-screen page that the basic_configs flag selects.
     */
    @Test
    fun closingTheLoginPageDropsTheGatedActionAndTheAppsSettingsPickTheFullScreenHost() {
        // The distinct utmSource value makes it detectable if the dropped action ever runs.
        val jump = Robolectric.buildActivity(JumpActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/MyOrder?utmSource=closed"))).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = loginPage()
        sheet.findViewById<View>(R.id.qihoo_accounts_top_close).performClick()
        // Runs what the close click queued, including any delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(sheet.isFinishing)

        // A login made later elsewhere no longer runs the dropped action.
        RuntimeEnvironment.getApplication().getSharedPreferences("basic_configs", 0).edit().putBoolean("is_full", true).commit()
        // With is_full true in basic_configs, the login service must start
        // FullScreenAddAccountActivity, as the next assert checks.
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        val intent = nextStarted()!!
        assertEquals(FullScreenAddAccountActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(FullScreenAddAccountActivity::class.java, intent).setup().get()
        // The flag is cleared once the page is built, so the page already opened keeps its type
        // and later tests see the default page.
        RuntimeEnvironment.getApplication().getSharedPreferences("basic_configs", 0).edit().clear().commit()
        page.logIn("mallfan", "s3cret")
        waitFor { AccountStorage.isLoggedIn() }
        shadowOf(Looper.getMainLooper()).idle()
        // Checks only that the value is not "closed", so it holds whether utm_source is absent or
        // carries another value.
        assertTrue(CommonParams.getInstance()!!.getParams()["utm_source"] != "closed")
        jump.finish()
    }

    /**
     * A wrong password must first show the server's error toast, then dialogs on repeated
     * refusals, and finally a captcha that the right password still needs.
     */
    @Test
    fun theLoginServiceOpensTheLoginPageAndAWrongPasswordShowsTheServersErrorThenACaptcha() {
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        val page = loginPage()
        page.logIn("mallfan", "wrong")
        // The first refusal appears only as the server's error toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "帐号或密码错误" }
        // From the second refusal on, the page offers the SMS login or finding the password.
        for (attempt in 2..AccountServer.MAX_FAILURES) {
            // The dialog count before the click; each refusal in this loop must add exactly two
            // dialogs.
            val shown = ShadowDialog.getShownDialogs().size
            page.logIn("mallfan", "wrong")
            waitFor { ShadowDialog.getShownDialogs().size == shown + 2 }
            // The latest dialog is the prompt whose title is asserted; it is dismissed so the next
            // attempt starts from the page.
            val prompt = ShadowDialog.getLatestDialog()
            assertEquals("忘记密码了？", prompt.findViewById<TextView>(R.id.qihoo_accounts_dialog_title).text.toString())
            prompt.dismiss()
        }
        // No refusal may store an account.
        assertFalse(AccountStorage.isLoggedIn())

        // Too many wrong passwords: the server asks for a captcha, and the page shows one.
        page.logIn("mallfan", "s3cret")
        // The row is looked up once; the wait below watches this same view turn visible.
        val captchaRow = page.findViewById<View>(R.id.qihoo_accounts_layout_captcha)
        waitFor { captchaRow.visibility == View.VISIBLE }
        // lastCaptcha names the most recent captcha the server issued, and captchaCode gives its
        // answer.
        val code = server.accounts().captchaCode(server.accounts().lastCaptcha())
        // Password and captcha together let the login through.
        page.logIn("mallfan", "s3cret", code)
        waitFor { AccountStorage.isLoggedIn() }
    }

    /** Taps the login page's link to another way of logging in, by its name. */
    private fun Activity.openWay(name: String) {
        // Every child of the ways layout is cast to TextView. first throws NoSuchElementException
        // if no link has the given text, so a renamed way fails loudly.
        val ways = findViewById<ViewGroup>(R.id.qihoo_accounts_login_way_layout)
        (0 until ways.childCount).map { ways.getChildAt(it) as TextView }.first { it.text == name }.performClick()
    }

    /**
     * The phone-and-password way must log in with the mobile number in place of the user name.
     */
    @Test
    fun thePhoneAndPasswordWayLogsInWithTheMobileAndAWrongPasswordShowsTheServersError() {
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        val page = loginPage()
        page.openWay("手机号密码登录")
        // The country code defaults to the mainland prefix; trim drops any padding around it.
        assertEquals("+86", page.findViewById<TextView>(R.id.qihoo_accounts_country_code).text.toString().trim())
        // This way uses the phone field, not the account field that logIn fills.
        page.findViewById<EditText>(R.id.qihoo_accounts_phone_et).setText("13800001234")
        page.findViewById<EditText>(R.id.qihoo_accounts_password).setText("wrong")
        page.findViewById<View>(R.id.login_btn).performClick()
        // The wrong password is refused with the same server message as the account way.
        waitFor { ShadowToast.getTextOfLatestToast() == "帐号或密码错误" }
        assertFalse(AccountStorage.isLoggedIn())

        // The same page is retried with the right password, without reopening it.
        page.findViewById<EditText>(R.id.qihoo_accounts_password).setText("s3cret")
        page.findViewById<View>(R.id.login_btn).performClick()
        waitFor { AccountStorage.isLoggedIn() }
        assertEquals(qid, AccountStorage.getAccount()!!.mQID)
    }

    /**
     * The SMS way sends a code to the phone, refuses a wrong code and logs in with the right one.
     */
    @Test
    fun theSmsWaySendsACodeToTheMobileAndLogsInWithItAndAWrongCodeIsRefused() {
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        val page = loginPage()
        page.openWay("短信验证码登录")
        page.findViewById<EditText>(R.id.qihoo_accounts_phone_et).setText("13800001234")
        // On this way the button requests the code and opens the code page.
        page.findViewById<View>(R.id.login_btn).performClick()
        // findViewById returns null until the code page is inflated, so its appearance marks the
        // send as done.
        waitFor { page.findViewById<View>(R.id.qihoo_accounts_sms_code) != null }
        // The code the server recorded for this number on the latest send.
        val code = server.accounts().smsCode("13800001234")!!
        // Six digits typed send themselves.
        page.findViewById<EditText>(R.id.qihoo_accounts_sms_code).setText(if (code == "000000") "111111" else "000000")
        waitFor { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        assertFalse(AccountStorage.isLoggedIn())

        // The right code is then typed and the button clicked again.
        page.findViewById<EditText>(R.id.qihoo_accounts_sms_code).setText(code)
        page.findViewById<View>(R.id.login_btn).performClick()
        waitFor { AccountStorage.isLoggedIn() }
        assertEquals(qid, AccountStorage.getAccount()!!.mQID)
        // The logged-in tokens must match a server session.
        assertTrue(server.accounts().hasSession(AccountStorage.getAccount()!!.mQ, AccountStorage.getAccount()!!.mT))
    }

    /**
     * Repeated sends must lead to a captcha. A wrong captcha sends nothing and brings a new
     * picture; the right one sends the code that logs in.
     */
    @Test
    fun theSmsWayAsksForACaptchaAfterManySendsAndTheRightPictureCodeSendsTheCodeThatLogsIn() {
        // A second account with its own number, so this test's sends go to a number no other test
        // uses.
        val smsQid = server.accounts().addAccount("smsfan", "s3cret2", "短信", "13800005678", "")
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        val page = loginPage()
        page.openWay("短信验证码登录")
        page.findViewById<EditText>(R.id.qihoo_accounts_phone_et).setText("13800005678")
        // The user asks for a code, goes back without using it, and asks again.
        repeat(AccountServer.MAX_SMS_SENDS) {
            page.findViewById<View>(R.id.login_btn).performClick()
            waitFor { page.findViewById<View>(R.id.qihoo_accounts_sms_code) != null }
            // Back returns from the code page to the phone page for the next send.
            page.onBackPressed()
        }
        // Kept to prove, after the wrong captcha, that no new code was sent.
        val unused = server.accounts().smsCode("13800005678")

        // One more: the server asks for a captcha, and the captcha page shows its picture.
        page.findViewById<View>(R.id.login_btn).performClick()
        // Safe call, because the captcha layout may not exist until the server has asked for it.
        waitFor { page.findViewById<View>(R.id.qihoo_accounts_layout_captcha)?.visibility == View.VISIBLE }
        val picture = page.findViewById<ImageView>(R.id.qihoo_accounts_captcha_img)
        // The drawable reference is kept to detect a new picture by identity, not by content.
        val shown = picture.drawable
        val code = server.accounts().captchaCode(server.accounts().lastCaptcha())
        // A four-digit answer that cannot be right: "1000", or "1001" when the real code is
        // "1000".
        page.findViewById<EditText>(R.id.qihoo_accounts_captcha).setText(if (code == "1000") "1001" else "1000")
        page.findViewById<View>(R.id.login_btn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误，请重新输入" }
        // The latest code is unchanged, so the refused captcha triggered no send.
        assertEquals(unused, server.accounts().smsCode("13800005678"))

        // A wrong one brings a new picture; its code sends the SMS code, which logs in.
        waitFor { picture.drawable !== shown }
        page.findViewById<EditText>(R.id.qihoo_accounts_captcha)
            .setText(server.accounts().captchaCode(server.accounts().lastCaptcha()))
        page.findViewById<View>(R.id.login_btn).performClick()
        waitFor { page.findViewById<View>(R.id.qihoo_accounts_sms_code) != null }
        // The code of the send the right captcha allowed; six digits send themselves, so no click
        // follows.
        page.findViewById<EditText>(R.id.qihoo_accounts_sms_code).setText(server.accounts().smsCode("13800005678"))
        waitFor { AccountStorage.isLoggedIn() }
        // The SMS login resolves to the second account, not the class-wide one.
        assertEquals(smsQid, AccountStorage.getAccount()!!.mQID)
    }

    /**
     * Blank input must be refused by the page, without a request, and the account center entry
     * must open the same login page.
     */
    @Test
    fun theLoginPageRefusesAnEmptyAccountOrPasswordItself() {
        // openAccountCenter also has to start AddAccountActivity while logged out, which loginPage
        // asserts.
        ARouter.getInstance().navigation(ILogin::class.java).openAccountCenter(plainActivity())
        val page = loginPage()
        // A single space counts as an empty account. The toast is asserted at once without
        // waitFor, so the check runs on the click itself.
        page.logIn(" ", "s3cret")
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast())
        page.logIn("mallfan", "")
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        // Gives any request that was sent anyway time to come back before confirming that nothing
        // logged in.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AccountStorage.isLoggedIn())
    }

    /**
     * The help link must show a help web page within the login activity, and back must return to
     * the form.
     */
    @Test
    fun theHelpLinkOpensTheHelpPageInsideTheLoginPagesAndBackReturns() {
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        val page = loginPage()
        // The top-right button switches the page's content to a web view in the same activity.
        page.findViewById<View>(R.id.qihoo_accounts_top_right).performClick()
        val web = page.findViewById<WebView>(R.id.web_view)
        // Only the URL's prefix, which carries the client=app parameter, is checked, so further
        // parameters may vary.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://help.example/findpwdwap/customerhelper?client=app"))
        assertEquals("帮助", page.findViewById<TextView>(R.id.qihoo_accounts_top_title).text.toString())
        // Back leaves the help view and shows the login form again instead of finishing the
        // activity.
        page.onBackPressed()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.login_btn).visibility)
        assertFalse(page.isFinishing)
    }

    /**
     * The agreement links must be visible and open the agreement URL in the page's own web view.
     */
    @Test
    fun theLoginPageShowsTheAgreementLinksAndOpensTheAgreementInside() {
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        val page = loginPage()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.qihoo_accounts_protocol_privacy).visibility)
        page.findViewById<View>(R.id.qihoo_accounts_protocol_license).performClick()
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.startsWith(EntryUrls.agreementUrl))
    }

    /**
     * Logging out on the server must end the session and clear the stored account, the qid param
     * and the mall cookies.
     */
    @Test
    fun loggingOutEndsTheSessionAndClearsTheAccountAndTheCookies() {
        ARouter.getInstance().navigation(ILogin::class.java).login(plainActivity())
        // The account's phone number is accepted in the account field as well.
        loginPage().logIn("13800001234", "s3cret")
        waitFor { AccountStorage.isLoggedIn() }
        val account = AccountStorage.getAccount()!!

        // Unlike clearing AccountStorage in setup, this call reaches the server, as the session
        // check shows.
        ARouter.getInstance().navigation(ILogin::class.java).logoutOnServer(plainActivity())
        waitFor { !AccountStorage.isLoggedIn() }
        assertFalse(server.accounts().hasSession(account.mQ, account.mT))
        // The qid param is reset to an empty string, not removed.
        assertEquals("", CommonParams.getInstance()!!.getParams()["qid"])
        // Cookie removal completes asynchronously; CookieManager returns null once a host has no
        // cookies.
        waitFor { CookieManager.getInstance().getCookie(HostConfig.getMallMainHost()) == null }
    }

    /**
     * The route interceptor must start the login for a logged-out user and let a logged-in one
     * continue without starting anything.
     */
    @Test
    fun theRouteGateOpensTheLoginForALoggedOutUserAndLetsALoggedInOneThrough() {
        // The interceptor is built and initialized by hand, so process is called directly, outside
        // ARouter's interceptor chain.
        val gate = LoginInterceptor()
        gate.init(RuntimeEnvironment.getApplication())
        var passed = false
        // Only onContinue is recorded; an interrupt leaves passed false.
        val callback = object : InterceptorCallback {
            override fun onContinue(postcard: Postcard?) {
                passed = true
            }

            override fun onInterrupt(exception: Throwable?) {
            }
        }
        // The route carries extra = 1; the gate is exercised only with this value here.
        val route = Postcard("/order/myOrders", "order").apply { extra = 1 }
        gate.process(route, callback)
        // Logged out, the route must not continue.
        assertFalse(passed)
        val gateIntent = nextStarted()!!
        // The gate opens LoginActivity, not the login page itself.
        assertEquals(LoginActivity::class.java.name, gateIntent.component!!.className)
        Robolectric.buildActivity(LoginActivity::class.java, gateIntent).setup()
        // Building LoginActivity must in turn start AddAccountActivity, which loginPage asserts
        // and consumes.
        loginPage()

        // An account with tokens "q" and "t" stored locally is enough for the gate to pass, as the
        // next asserts show.
        AccountStorage.saveAccount(QihooAccount("mallfan", qid, "q", "t", false, null))
        gate.process(route, callback)
        assertTrue(passed)
        // Once logged in, the gate starts no activity at all.
        assertNull(nextStarted())
    }
}
