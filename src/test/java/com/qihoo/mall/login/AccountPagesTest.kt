/*
 * Drives the account SDK's pages under Robolectric against a MallServer whose accounts service is
 * seeded once for the class. Each flow is checked through both what the UI shows and what the
 * server records. loginPage opens the login page through the ILogin service, and pageFor logs in
 * there and reopens AddAccountActivity on a chosen firstPage with the session's q, t and qid.
 * installWeChat, weChatAnswers, profilePageAfterWeChat and bindWeChat cover WeChat authorization
 * by feeding a response straight into WXEntryActivity. Every test starts logged out, with the
 * agreement accepted and toasts cleared. The seeded accounts are shared, so tests that change a
 * password or binding on an account of their own add it first.
 */
package com.qihoo.mall.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.app.thirdparty.share.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.qihoo.mall.common.iService.ILogin
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.login.listener.BindMobileListener
import com.qihoo.mall.login.listener.LoginListener
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo360.accounts.ui.R
import com.qihoo360.accounts.ui.a.AddAccountActivity
import com.qihoo360.accounts.ui.a.DialogAddAccountActivity
import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity
import com.qihoo360.accounts.ui.base.model.Country
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder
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
import stubs.server.MallServer

/** The account SDK's register, password and bind-mobile pages, reached from the login page's links or as first page. */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    companion object {
        /**
         * Assigned in startServer and used by every test and helper to read codes, mobiles and
         * bindings the pages produced.
         */
        private lateinit var server: MallServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
            // Each seed gives an account name, a password, a display name, a mobile and an email,
            // with empty strings where absent. buyer's mobile is reused by the reset,
            // shared-number and joining tests.
            server.accounts().addAccount("buyer", "old-pass1", "买家", "13900005678", "")
            // No mobile, so the bind-mobile page has something to bind.
            server.accounts().addAccount("nomobile", "pass-word2", "无手机", "", "")
            // Holds the number that the bind test later moves to another account, leaving this one
            // empty.
            server.accounts().addAccount("holder", "pass-word3", "原主", "13700007777", "")
            // Email only, so the password reset has to go by email.
            server.accounts().addAccount("mailer", "mail-pass1", "邮件", "", "mailer@mail.example")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    @Before
    fun loggedOut() {
        // Clearing the stored account lets each test's waits on isLoggedIn end only because of
        // that test's own actions.
        AccountStorage.clearAccount()
        AgreementState.agreed = true
        // Forgets earlier toasts so a wait on the latest toast text cannot match a previous test's
        // message.
        ShadowToast.reset()
    }

    private fun loginPage(): Activity {
        // An earlier request to WeChat may still be queued: the login pages open after the server's answer.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) {
        }
        // The login service needs a host activity; a bare Activity is built for it, and the login
        // page it starts is then built from that intent.
        ARouter.getInstance().navigation(ILogin::class.java).login(Robolectric.buildActivity(Activity::class.java).setup().get())
        return Robolectric.buildActivity(AddAccountActivity::class.java, nextStarted()!!).setup().get()
    }

    /** The pages opened on one of their own pages, as a host does with firstPage, for a logged-in account. */
    private fun pageFor(firstPage: String, account: String, password: String, mobile: String? = null,
                        extra: String? = null): Activity {
        // Logs in on the normal page first, so pageFor only works with the account's current
        // password.
        val page = loginPage()
        page.type(R.id.qihoo_accounts_zhang_hao, account)
        page.type(R.id.qihoo_accounts_password, password)
        page.findViewById<View>(R.id.login_btn).performClick()
        waitFor { AccountStorage.isLoggedIn() }
        val logged = AccountStorage.getAccount()!!
        // firstPage picks which SDK page opens; the session's q, t and qid follow under the keys
        // the pages read.
        val args = AccountLoginParamsBuilder().firstPage(firstPage).build()
        args.putString("qihoo_account_q", logged.mQ)
        args.putString("qihoo_account_t", logged.mT)
        args.putString("qihoo_account_qid", logged.mQID)
        // Only set when given. The change-password test passes a masked number here and finds it
        // on the page.
        mobile?.let { args.putString("default_phone_number", it) }
        // An optional boolean switch, named by the caller and set to true.
        extra?.let { args.putBoolean(it, true) }
        args.putSerializable("qihoo_account_callback_listener", LoginListener())
        args.putSerializable("qihoo_account_bind_mobile_callback", BindMobileListener())
        val intent = Intent(RuntimeEnvironment.getApplication(), AddAccountActivity::class.java).putExtras(args)
        return Robolectric.buildActivity(AddAccountActivity::class.java, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Taps "send code" and waits until the server has sent one; returns it as the user reads it. */
    private fun Activity.sendSmsCode(mobile: String): String {
        click(R.id.qihoo_accounts_send_sms_code)
        // The code is read from the server only after the sent toast, so it exists by then.
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        return server.accounts().smsCode(mobile)
    }

    private fun logInWith(account: String, password: String): Boolean {
        // Clears any session first, so the result below reflects only this attempt.
        AccountStorage.clearAccount()
        val page = loginPage()
        page.type(R.id.qihoo_accounts_zhang_hao, account)
        page.type(R.id.qihoo_accounts_password, password)
        ShadowToast.reset()
        page.click(R.id.login_btn)
        // Ends on success or on the first toast, so any failure message makes the method return
        // false instead of waiting on.
        waitFor { AccountStorage.isLoggedIn() || ShadowToast.getTextOfLatestToast() != null }
        return AccountStorage.isLoggedIn()
    }

    @Test
    fun theRegisterLinkRegistersANewMobileAccountWhichThenLogsIn() {
        val page = loginPage()
        // The register link switches pages within the same activity, so later lookups still go
        // through page.
        page.click(R.id.qihoo_accounts_register_link)
        page.type(R.id.qihoo_accounts_phone_et, "13600001111")
        val code = page.sendSmsCode("13600001111")
        page.type(R.id.qihoo_accounts_sms_code, code)
        page.type(R.id.qihoo_accounts_password, "new-user1")
        // The protocol box has to be ticked or registration is not sent.
        page.findViewById<CheckBox>(R.id.qihoo_accounts_protocol_checkbox).isChecked = true
        page.click(R.id.register_btn)
        waitFor { AccountStorage.isLoggedIn() }
        // The new account's nickname is the masked number: 13600001111 keeps its first three and
        // last four digits, giving 136****1111.
        assertEquals("136****1111", AccountStorage.getAccount()!!.nickName)

        // The password chosen at registration works for a later login.
        assertEquals(true, logInWith("13600001111", "new-user1"))
        // The number is taken now: a second registration is refused when the code is asked for.
        AccountStorage.clearAccount()
        val again = loginPage()
        again.click(R.id.qihoo_accounts_register_link)
        again.type(R.id.qihoo_accounts_phone_et, "13600001111")
        again.click(R.id.qihoo_accounts_send_sms_code)
        // A registered number is refused already at the code request, before any new code is sent.
        waitFor { ShadowToast.getTextOfLatestToast() == "该手机号已注册" }
    }

    @Test
    fun theRegisterPagesCountryButtonPicksACountryFromTheServersListAndTheCodeIsSentThere() {
        val page = loginPage()
        page.click(R.id.qihoo_accounts_register_link)
        // Local digits only; the country code comes from the picker below.
        page.type(R.id.qihoo_accounts_phone_et, "61234567")
        page.click(R.id.country_code_layout)
        val list = page.findViewById<ListView>(R.id.qihoo_accounts_select_country_list)
        waitFor { list.adapter.count > 0 }
        // Index of the Hong Kong entry in the list the server returned; first() throws if the list
        // lacks it.
        val hongKong = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Country).countryName == "中国香港" }
        list.performItemClick(null, hongKong, hongKong.toLong())
        assertEquals("+852", page.findViewById<TextView>(R.id.qihoo_accounts_country_code).text.toString().trim())
        assertEquals("61234567", page.findViewById<EditText>(R.id.qihoo_accounts_phone_et).text.toString())
        // The code is recorded under the full international number, +852 followed by the local
        // digits, and is six characters long.
        assertEquals(6, page.sendSmsCode("+85261234567").length)
        // Nothing is recorded under the bare local number, so the country prefix was really sent.
        assertNull(server.accounts().smsCode("61234567"))
    }

    @Test
    fun theMobileRegisterPagesEmailLinkRegistersAnEmailAccountWhenTheAppsSettingsOfferIt() {
        // The setting is written before the login page opens and cleared right after, so only this
        // page sees it and no later test does.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("basic_configs", 0)
        prefs.edit().putInt("email_register", 0).commit()
        val page = loginPage()
        prefs.edit().clear().commit()
        page.click(R.id.qihoo_accounts_register_link)
        // Switches the register page to the email form.
        page.click(R.id.email_register_btn)
        page.type(R.id.qihoo_accounts_zhang_hao, "new@mail.example")
        page.click(R.id.qihoo_accounts_send_sms_code)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送到邮箱" }
        // Email codes are kept apart from SMS codes on the server, hence emailCode.
        page.type(R.id.qihoo_accounts_sms_code, server.accounts().emailCode("new@mail.example"))
        page.type(R.id.qihoo_accounts_password, "mail-user1")
        page.findViewById<CheckBox>(R.id.qihoo_accounts_protocol_checkbox).isChecked = true
        page.click(R.id.register_btn)
        waitFor { AccountStorage.isLoggedIn() }
        assertEquals(true, logInWith("new@mail.example", "mail-user1"))
    }

    @Test
    fun theForgottenPasswordLinkResetsThePasswordWithTheSmsCodeAndAWrongCodeIsRefused() {
        val page = loginPage()
        // The forgotten-password link opens the mobile reset form.
        page.click(R.id.qihoo_accounts_forget_pwd)
        page.type(R.id.qihoo_accounts_phone_et, "13900005678")
        val code = page.sendSmsCode("13900005678")
        page.type(R.id.qihoo_accounts_password, "reset-pass2")
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        page.type(R.id.qihoo_accounts_sms_code, if (code == "000000") "111111" else "000000")
        page.click(R.id.reset_pwd_btn)
        waitFor { ShadowToast.getTextOfLatestToast() == "短信验证码错误" }
        // A refused code must leave the user logged out.
        assertFalse(AccountStorage.isLoggedIn())

        page.type(R.id.qihoo_accounts_sms_code, code)
        page.click(R.id.reset_pwd_btn)
        // A successful reset also logs the user in.
        waitFor { AccountStorage.isLoggedIn() }
        // After the reset the old password fails and the new one works.
        assertFalse(logInWith("buyer", "old-pass1"))
        assertEquals(true, logInWith("buyer", "reset-pass2"))
    }

    @Test
    fun theOtherWayResetsThePasswordWithACodeSentToTheAccountsEmail() {
        val page = loginPage()
        page.click(R.id.qihoo_accounts_forget_pwd)
        // Switches the reset page from mobile to the account's email.
        page.click(R.id.other_way_btn)
        page.type(R.id.qihoo_accounts_zhang_hao, "mailer@mail.example")
        page.click(R.id.qihoo_accounts_send_sms_code)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送到邮箱" }
        page.type(R.id.qihoo_accounts_sms_code, server.accounts().emailCode("mailer@mail.example"))
        page.type(R.id.qihoo_accounts_password, "mail-pass2")
        page.click(R.id.reset_pwd_btn)
        waitFor { AccountStorage.isLoggedIn() }
        assertEquals(true, logInWith("mailer@mail.example", "mail-pass2"))
    }

    @Test
    fun theChangePasswordPageSendsTheCodeToTheAccountsMobileAndRefusesAPasswordItsOwnCheckRejects() {
        // Its own account, so changing the password leaves the seeded ones untouched.
        server.accounts().addAccount("changer", "first-pass", "改密", "13500003333", "")
        // The masked number passed in is exactly what mask_mobile shows.
        val page = pageFor("qihoo_account_modify_password_view", "changer", "first-pass", "135****3333")
        assertEquals("135****3333", page.findViewById<TextView>(R.id.mask_mobile).text.toString())
        // The code goes to the account's full mobile, although the page shows it masked.
        val code = page.sendSmsCode("13500003333")
        page.type(R.id.qihoo_accounts_sms_code, code)
        // Each toast is checked straight after the click with no wait. "12345" is under six
        // characters, "abc def1" contains a space and "aaaaaaa" repeats one character.
        for ((password, message) in listOf("12345" to "密码长度为6-20个字符", "abc def1" to "密码不能包含空格",
                "aaaaaaa" to "密码不能是同一个字符")) {
            page.type(R.id.qihoo_accounts_password, password)
            page.click(R.id.reset_pwd_btn)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // Clears the stored session so the wait below can only end once the change logs the user
        // in again.
        AccountStorage.clearAccount()
        page.type(R.id.qihoo_accounts_password, "second-pass")
        page.click(R.id.reset_pwd_btn)
        waitFor { AccountStorage.isLoggedIn() }
        assertFalse(logInWith("changer", "first-pass"))
        assertEquals(true, logInWith("changer", "second-pass"))
    }

    @Test
    fun theBindMobilePageBindsAFreeNumberAndAHeldOneOnlyAfterTheUserAgrees() {
        // nomobile has no number yet, so this is a plain first binding.
        val page = pageFor("qihoo_account_bind_mobile", "nomobile", "pass-word2")
        page.type(R.id.qihoo_accounts_phone_et, "13400004444")
        val code = page.sendSmsCode("13400004444")
        page.type(R.id.qihoo_accounts_sms_code, code)
        page.click(R.id.bind_btn)
        waitFor { page.isFinishing }
        // The server now has the number on this account.
        assertEquals("13400004444", server.accounts().mobileOf("nomobile"))

        // A number another account holds: the page asks first, and binding moves it here.
        val again = pageFor("qihoo_account_bind_mobile", "nomobile", "pass-word2")
        again.type(R.id.qihoo_accounts_phone_et, "13700007777")
        // Asking for a code to a number that another account holds first opens a confirmation
        // dialog.
        again.click(R.id.qihoo_accounts_send_sms_code)
        // The wait needs the dialog that has the OK button, not just any dialog that is showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true &&
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.qihoo_accounts_dialog_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qihoo_accounts_dialog_ok).performClick()
        // The code is only sent once the user has agreed.
        waitFor { server.accounts().smsCode("13700007777") != null }
        again.type(R.id.qihoo_accounts_sms_code, server.accounts().smsCode("13700007777"))
        again.click(R.id.bind_btn)
        waitFor { again.isFinishing }
        assertEquals("13700007777", server.accounts().mobileOf("nomobile"))
        // Binding takes the number from holder, which is left with an empty mobile.
        assertEquals("", server.accounts().mobileOf("holder"))
        // The code is gone once it has been used for binding.
        assertNull(server.accounts().smsCode("13700007777"))
    }

    @Test
    fun whereTheHostAllowsSharedNumbersTheNotesPageAsksForConsentBeforeTheNumberIsShared() {
        // An account with no number; the extra flag below lets a number be shared.
        server.accounts().addAccount("sharer", "pass-word4", "共用", "", "")
        val page = pageFor("qihoo_account_bind_mobile", "sharer", "pass-word4", extra = "qihoo_account_support_multi_bind")
        // buyer already holds this number.
        page.type(R.id.qihoo_accounts_phone_et, "13900005678")
        page.click(R.id.qihoo_accounts_send_sms_code)
        // The notes page appears in place of the move-confirmation dialog, and its text speaks of
        // sharing.
        waitFor { page.findViewById<TextView>(R.id.multi_bind_tips)?.text?.contains("共用") == true }
        page.click(R.id.multi_bind_continue_btn)
        // Continuing without ticking the box is refused with a toast.
        assertEquals("请先同意绑定说明", ShadowToast.getTextOfLatestToast())
        page.findViewById<CheckBox>(R.id.qihoo_accounts_protocol_checkbox).isChecked = true
        page.click(R.id.multi_bind_continue_btn)
        waitFor { server.accounts().smsCode("13900005678") != null }
        page.type(R.id.qihoo_accounts_sms_code, server.accounts().smsCode("13900005678"))
        page.click(R.id.bind_btn)
        waitFor { page.isFinishing }
        // Both accounts now hold the number; nothing was taken from buyer.
        assertEquals("13900005678", server.accounts().mobileOf("sharer"))
        assertEquals("13900005678", server.accounts().mobileOf("buyer"))
    }

    @Test
    fun theSecurityWaysPageChecksTheAccountsEmailAndThenBindsAMobileAndAWrongCodeIsRefused() {
        // Email only, so the security page offers the email check.
        server.accounts().addAccount("secure", "pass-word5", "密保", "", "secure@mail.example")
        val page = pageFor("qihoo_account_sec_ways", "secure", "pass-word5")
        // The email row appears only after the page has loaded the account's security ways;
        // clicking its parent row selects it.
        waitFor { page.findViewById<TextView>(R.id.sec_way_value)?.text?.toString() == "secure@mail.example" }
        (page.findViewById<TextView>(R.id.sec_way_value).parent as View).performClick()
        assertEquals("secure@mail.example", page.findViewById<TextView>(R.id.selected_sec_way_email).text.toString())
        page.click(R.id.qihoo_accounts_send_sms_code)
        waitFor { server.accounts().emailCode("secure@mail.example") != null }
        val code = server.accounts().emailCode("secure@mail.example")
        // Same trick as before: a code sure to differ from the one sent.
        page.type(R.id.qihoo_accounts_sms_code, if (code == "000000") "111111" else "000000")
        page.click(R.id.next_btn)
        waitFor { ShadowToast.getTextOfLatestToast() == "邮箱验证码错误" }

        page.type(R.id.qihoo_accounts_sms_code, code)
        page.click(R.id.next_btn)
        // After the email check passes, the bind page replaces the check in the same activity.
        waitFor { page.findViewById<View>(R.id.bind_btn) != null }
        page.type(R.id.qihoo_accounts_phone_et, "13300006666")
        // The SMS code goes to the new number, not to the checked email.
        page.type(R.id.qihoo_accounts_sms_code, page.sendSmsCode("13300006666"))
        page.click(R.id.bind_btn)
        waitFor { page.isFinishing }
        assertEquals("13300006666", server.accounts().mobileOf("secure"))
    }

    /** WeChat on the device: the WeChat SDK accepts only WeChat's own signing certificate, which it holds. */
    private fun installWeChat() {
        // The signature is a private static field of the WeChat SDK, read by reflection; get(null)
        // because it is static.
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // Registers a package under WeChat's name with that signature in Robolectric's package
        // manager, so the SDK treats WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(certificate))
        })
    }

    @Test
    fun theLoginPagesWeChatEntryAsksWeChatToAuthorizeAndTheCodeItHandsBackLogsTheUserIn() {
        installWeChat()
        val page = loginPage()
        val entries = page.findViewById<ViewGroup>(R.id.auth_login_input_layout)
        // Indices of the visible third-party entries; only the first, WeChat, is shown.
        val shown = (0 until entries.childCount).filter { entries.getChildAt(it).visibility == View.VISIBLE }
        assertEquals(listOf(0), shown)
        entries.getChildAt(0).performClick()
        // The tap starts an activity in WeChat's package; its extras decode into an auth request
        // whose state is "user_center_auth".
        val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.tencent.mm", request.component!!.packageName)
        assertEquals("user_center_auth", SendAuth.Req().apply { fromBundle(request.extras) }.state)

        // The server issues a code for this openid, as WeChat would after the user approves.
        val code = server.accounts().oauthCode("weixin", "wx-user-1")
        // Delivering the response to the app's WeChat callback page starts the login exchange with
        // the server.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = 0; this.code = code; state = "user_center_auth" })
        waitFor { AccountStorage.isLoggedIn() }
        // The logged-in user is the account the server tied to this openid.
        assertEquals(server.accounts().accountOfThird("weixin", "wx-user-1"), AccountStorage.getAccount()!!.userName)
        // The next login page marks WeChat as the way used last.
        AccountStorage.clearAccount()
        val next = loginPage().findViewById<ViewGroup>(R.id.auth_login_input_layout).getChildAt(0)
        // The last-used marker sits on the WeChat entry of a fresh login page.
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.last_auth_login_icon).visibility)
    }

    /** WeChat answers the page's authorization through the app's WeChat callback page. */
    private fun weChatAnswers(errCode: Int, code: String? = null) =
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { this.errCode = errCode; this.code = code; state = "user_center_auth" })

    @Test
    fun withoutWeChatOrWhenTheUserRefusesOrTheCodeIsUsedNoOneLogsIn() {
        // WeChat is not installed yet, so the tap only shows a toast.
        val page = loginPage()
        val wechat = page.findViewById<ViewGroup>(R.id.auth_login_input_layout).getChildAt(0)
        wechat.performClick()
        assertEquals("wechat not installed.", ShadowToast.getTextOfLatestToast())

        installWeChat()
        wechat.performClick()
        // -2 is the SDK's user-cancel code; no progress dialog is left open.
        weChatAnswers(-2)
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        // A fresh code logs the user in normally.
        val code = server.accounts().oauthCode("weixin", "wx-user-2")
        wechat.performClick()
        weChatAnswers(0, code)
        waitFor { AccountStorage.isLoggedIn() }
        AccountStorage.clearAccount()
        ShadowToast.reset()
        wechat.performClick()
        // The same code is refused the second time, so the server accepts each code only once.
        weChatAnswers(0, code)
        waitFor { ShadowToast.getTextOfLatestToast() == "授权失败，请重试" }
        assertFalse(AccountStorage.isLoggedIn())
    }

    /**
     * The empty-view host's direct WeChat login, for an app that asks new users to complete their
     * account; returns the profile page it leads to once WeChat hands back the user's code.
     */
    private fun profilePageAfterWeChat(openid: String): Activity {
        // The host starts WeChat at once, as the assertion below shows, so WeChat must be
        // installed first.
        installWeChat()
        // completeUserInfo "1" asks the SDK to lead a new WeChat user on to a profile page after
        // login.
        val args = AccountLoginParamsBuilder().completeUserInfo("1").firstPage("qihoo_account_direct_oauth_login").build()
        args.putString("qihoo_accounts_auth_login_type", "weixin")
        args.putSerializable("qihoo_account_callback_listener", LoginListener())
        val intent = Intent(RuntimeEnvironment.getApplication(), EmptyViewDialogAddAccountActivity::class.java).putExtras(args)
        Robolectric.buildActivity(EmptyViewDialogAddAccountActivity::class.java, intent).setup()
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.packageName)
        weChatAnswers(0, server.accounts().oauthCode("weixin", openid))
        // peek leaves the intent in place, so nextStarted can then take it and build the profile
        // page.
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(AddAccountActivity::class.java, nextStarted()!!).setup().get()
    }

    @Test
    fun aNewWeChatUserCompletesTheAccountWithAMobileAndTheCodeSentToIt() {
        val page = profilePageAfterWeChat("wx-user-3")
        // The third-party account does not exist until the profile is completed.
        assertNull(server.accounts().accountOfThird("weixin", "wx-user-3"))
        // Chooses completion by mobile.
        page.click(R.id.complete_phone_btn)
        page.type(R.id.qihoo_accounts_phone_et, "13500001111")
        val code = page.sendSmsCode("13500001111")
        page.type(R.id.qihoo_accounts_sms_code, code)
        page.click(R.id.login_btn)
        waitFor { AccountStorage.isLoggedIn() }
        val account = server.accounts().accountOfThird("weixin", "wx-user-3")
        assertEquals(account, AccountStorage.getAccount()!!.userName)
        // The new account holds the number the code was sent to.
        assertEquals("13500001111", server.accounts().mobileOf(account))
    }

    @Test
    fun aMobileAnotherAccountHoldsJoinsThatAccountOnlyWithItsPassword() {
        val page = profilePageAfterWeChat("wx-user-4")
        page.click(R.id.complete_phone_btn)
        // buyer already holds this number, so the code alone is not enough.
        page.type(R.id.qihoo_accounts_phone_et, "13900005678")
        page.type(R.id.qihoo_accounts_sms_code, page.sendSmsCode("13900005678"))
        page.click(R.id.login_btn)
        // For a held number the page asks for that account's password.
        waitFor { page.findViewById<View>(R.id.qihoo_accounts_layout_password).visibility == View.VISIBLE }
        page.type(R.id.qihoo_accounts_password, "wrong-pass1")
        page.click(R.id.login_btn)
        // Waits for the request's dialog to close; a wrong password leaves no one logged in.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing != true }
        assertFalse(AccountStorage.isLoggedIn())
        page.type(R.id.qihoo_accounts_password, "old-pass1")
        page.click(R.id.login_btn)
        waitFor { AccountStorage.isLoggedIn() }
        // With the right password, the WeChat user is joined to the account that holds the number.
        assertEquals("buyer", server.accounts().accountOfThird("weixin", "wx-user-4"))
    }

    @Test
    fun theEnterPagesEmailWayCompletesTheAccountWithACodeSentToTheAddress() {
        val page = profilePageAfterWeChat("wx-user-5")
        // Chooses completion by email on the same page.
        page.click(R.id.complete_email_btn)
        page.type(R.id.qihoo_accounts_zhang_hao, "wx5@mail.example")
        page.click(R.id.qihoo_accounts_send_sms_code)
        waitFor { server.accounts().emailCode("wx5@mail.example") != null }
        page.type(R.id.qihoo_accounts_sms_code, server.accounts().emailCode("wx5@mail.example"))
        page.click(R.id.login_btn)
        waitFor { AccountStorage.isLoggedIn() }
        // The logged-in user is the account created for this openid.
        assertEquals(server.accounts().accountOfThird("weixin", "wx-user-5"), AccountStorage.getAccount()!!.userName)
    }

    @Test
    fun thePassiveLoginPagesWeChatButtonLeadsANewUserToTheProfilePageTheHostAsksFor() {
        installWeChat()
        // Values passed to the passive login page, naming only WeChat as a login item.
        val args = AccountLoginParamsBuilder().completeUserInfo("2").completeUserInfoShowView("0")
            .firstPage("qihoo_account_passive_login_view").build()
        args.putString("qihoo_accounts_passive_login_sub_title", "登录后继续")
        args.putString("qihoo_accounts_passive_login_items", "weixin")
        args.putSerializable("qihoo_account_callback_listener", LoginListener())
        val intent = Intent(RuntimeEnvironment.getApplication(), DialogAddAccountActivity::class.java).putExtras(args)
        val dialog = Robolectric.buildActivity(DialogAddAccountActivity::class.java, intent).setup().get()
        // The subtitle shown is the one passed in by the host.
        assertEquals("登录后继续", dialog.findViewById<TextView>(R.id.qihoo_accounts_title_des).text.toString())
        // With WeChat as the only item, the main button starts WeChat.
        dialog.click(R.id.qihoo_accounts_main_login_btn)
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.packageName)
        weChatAnswers(0, server.accounts().oauthCode("weixin", "wx-user-6"))
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // The profile page opens straight on its mobile form, so no completion choice is clicked
        // here.
        val page = Robolectric.buildActivity(AddAccountActivity::class.java, nextStarted()!!).setup().get()
        // The host's "must" hides the skip link of the mobile page.
        assertEquals(View.GONE, page.findViewById<View>(R.id.qihoo_accounts_bind_phone_jump).visibility)
        page.type(R.id.qihoo_accounts_phone_et, "13500002222")
        page.type(R.id.qihoo_accounts_sms_code, page.sendSmsCode("13500002222"))
        page.click(R.id.login_btn)
        waitFor { AccountStorage.isLoggedIn() }
        // The number ends up on the account that was created for this openid.
        assertEquals("13500002222", server.accounts().mobileOf(server.accounts().accountOfThird("weixin", "wx-user-6")))
    }

    /** The empty-view host's auth-bind page for WeChat, opened as a host does for a logged-in account; WeChat hands back openid's code. */
    private fun bindWeChat(account: String, password: String, openid: String): Activity {
        installWeChat()
        // Logs in first, so q and t come from a live session; the method's result is not checked.
        logInWith(account, password)
        val logged = AccountStorage.getAccount()!!
        val args = AccountLoginParamsBuilder().firstPage("qihoo_account_auth_bind").build()
        args.putString("qihoo_account_q", logged.mQ)
        args.putString("qihoo_account_t", logged.mT)
        args.putString("qihoo_accounts_auth_login_type", "weixin")
        args.putSerializable("qihoo_account_callback_listener", LoginListener())
        val intent = Intent(RuntimeEnvironment.getApplication(), EmptyViewDialogAddAccountActivity::class.java).putExtras(args)
        val host = Robolectric.buildActivity(EmptyViewDialogAddAccountActivity::class.java, intent).setup().get()
        // The answer is delivered right after setup, so the page handles it with its host already
        // running.
        weChatAnswers(0, server.accounts().oauthCode("weixin", openid))
        // Returns the host so the caller can wait for it to finish and read its result.
        return host
    }

    @Test
    fun theAuthBindPageBindsWeChatAndTakesAWeChatUserAnotherAccountHoldsOnlyOnceTheUserConfirmsTwice() {
        // Fresh accounts for this test only, each with its own mobile.
        server.accounts().addAccount("binder", "bind-pass1", "绑定者", "13600008888", "")
        server.accounts().addAccount("rebinder", "bind-pass2", "改绑者", "13600009999", "")
        val first = bindWeChat("binder", "bind-pass1", "wx-bind-1")
        waitFor { first.isFinishing }
        // A WeChat user that no one holds binds at once, and the host finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        assertEquals("binder", server.accounts().accountOfThird("weixin", "wx-bind-1"))

        // Same openid, now held by binder, so the page asks before taking it.
        val second = bindWeChat("rebinder", "bind-pass2", "wx-bind-1")
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.qihoo_accounts_dialog_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qihoo_accounts_dialog_ok).performClick()
        // After the first OK a second dialog asks again and names the current holder's mobile in
        // quotes.
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm.findViewById<TextView>(R.id.qihoo_accounts_dialog_message).text.contains("\"13600008888\""))
        // Nothing has moved between the two confirmations.
        assertEquals("binder", server.accounts().accountOfThird("weixin", "wx-bind-1"))
        confirm.findViewById<View>(R.id.qihoo_accounts_dialog_ok).performClick()
        waitFor { second.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(second).resultCode)
        // After the second OK the WeChat user belongs to rebinder.
        assertEquals("rebinder", server.accounts().accountOfThird("weixin", "wx-bind-1"))
    }
}
