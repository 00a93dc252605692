/*
 * Robolectric tests of the app's entry flow: the splash screen, the guide and the bundle screen
 * with its tabs and cart badge. One MallServer serves every test of the class, and each test first
 * clears AppStorage and AccountStorage, so it begins with no guide shown and no account. Timers
 * are moved on by driving the main looper by hand with idle and idleFor. Where a screen leads is
 * read from nextStarted, which hands back the next recorded activity start. The cart tests save an
 * account and fill that account's cart on the server before building the screen.
 */
package com.qihoo.mall.entry

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.entry.guide.GuideActivity
import com.qihoo.mall.entry.splash.SplashActivity
import com.qihoo.mall.entry.splash.model.SplashHolder
import com.qihoo360.accounts.QihooAccount
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowToast
import stubs.server.MallServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EntryTest {
    companion object {
        /**
         * Set by startServer before any test runs; lateinit, so any use before that throws.
         */
        private lateinit var server: MallServer

        /** Before the app starts: its requests go to the stand-in server through the proxy settings. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = MallServer.startForApp()
        }

        /**
         * Stops only after every test of the class, so cart items added by one test stay on the
         * server; the two cart tests use different account ids (1001, 1002) so their counts do not
         * mix.
         */
        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** The stores are app-wide objects: each test starts as a first run with no user. */
    @Before
    fun firstRun() {
        AppStorage.clear()
        AccountStorage.clearAccount()
    }

    @Test
    fun theSplashShowsTheConfiguredImageAndMovesOnAfterItsCountdownOrASkip() {
        // The start's own splash answer, once in, would show at once: this splash asks for its own.
        Thread.sleep(1000)
        // Runs the main-looper work queued during the sleep, so the earlier splash answer has
        // arrived before its sticky event is removed on the next line.
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().removeStickyEvent(SplashHolder::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash asks for its config a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val skip = splash.findViewById<View>(R.id.splashSkip)
        // The skip control appears only once the config has loaded, which is why the image
        // drawable can be checked right after.
        waitFor { skip.visibility == View.VISIBLE }
        assertNotNull(splash.findViewById<ImageView>(R.id.splashImage).drawable)
        // The countdown starts at three seconds, so the idleFor(4) below runs past its end: 3 s of
        // countdown, plus one more second.
        assertEquals("3 S", splash.findViewById<TextView>(R.id.splashSkipSeconds).text.toString())

        // First run: the countdown leads to the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // With AppStorage cleared in firstRun, the guide has not been shown, so the countdown's
        // end opens GuideActivity.
        assertEquals(GuideActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)

        // Once the guide was shown, skipping leads to the bundle.
        AppStorage.markGuideShown()
        // A new SplashActivity is needed because the first one is already finishing.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { again.findViewById<View>(R.id.splashSkip).visibility == View.VISIBLE }
        again.findViewById<View>(R.id.splashSkip).performClick()
        assertEquals(BundleActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theGuideOpensTheBundleOnlyOnceTheAgreementIsAccepted() {
        // Set to false so the start button has to refuse; the last three assertions check that the
        // refusal leaves it unchanged.
        AgreementState.agreed = false
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.guidePager)
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the last attached child as the page shown at index 2, the one holding the start
        // button and the agreement checkbox.
        val page = pager.getChildAt(pager.childCount - 1)
        val start = page.findViewById<View>(R.id.guideStart)
        assertEquals(View.VISIBLE, start.visibility)

        start.performClick()
        // The toast uses a custom view, so its text is read from the TextView with id toast in
        // that view.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.qihoo.frame.R.id.toast)
        assertEquals(guide.getString(R.string.entry_guide_toast_agreement), toast.text.toString())
        // A refused tap starts nothing and sets neither the guide flag nor the agreement.
        assertNull(nextStarted())
        assertFalse(AppStorage.isGuideShown())
        assertFalse(AgreementState.agreed)

        // Setting isChecked directly is enough; the start button then sees the agreement as
        // accepted.
        page.findViewById<CheckBox>(R.id.guideAgreementCheckBox).isChecked = true
        // The start button ignores a second tap within 800 ms.
        Thread.sleep(850)
        start.performClick()
        assertEquals(BundleActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(AppStorage.isGuideShown())
        assertTrue(AgreementState.agreed)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun theBundleShowsItsTabsAndTheCartCountOfTheUserFromTheServer() {
        // The account id 1001 is the qid the cart items below are added under, so the badge counts
        // only these.
        AccountStorage.saveAccount(QihooAccount("u", "1001", "q", "t", false, null))
        server.addToCart("1001", "p1", 2)
        // Quantities 2 and 1 add up to the "3" expected on the badge.
        server.addToCart("1001", "p2", 1)
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        for (tab in listOf(R.id.tabHome, R.id.tabCategory, R.id.tabTrolley, R.id.tabMine)) {
            assertEquals(View.VISIBLE, bundle.findViewById<View>(tab).visibility)
        }
        val badge = bundle.findViewById<TextView>(R.id.tabTrolleyNotify)
        // The badge stays hidden until the cart count comes back from the server.
        waitFor { badge.visibility == View.VISIBLE }
        assertEquals("3", badge.text.toString())
    }

    @Test
    fun theCartBadgeSitsOverTheCartTabAtAnyWidth() {
        AccountStorage.saveAccount(QihooAccount("u", "1002", "q", "t", false, null))
        server.addToCart("1002", "p1", 1)
        // The empty string keeps the default configuration; on the second pass the qualifiers are
        // set before the screen is built, so the same check runs on a 600 dp wide screen.
        for (qualifiers in listOf("", "w600dp-h800dp")) {
            if (qualifiers.isNotEmpty()) RuntimeEnvironment.setQualifiers(qualifiers)
            val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
            val badge = bundle.findViewById<View>(R.id.tabTrolleyNotify)
            waitFor { badge.visibility == View.VISIBLE }
            // Gives the layout 100 ms to settle after the badge turns visible, before positions
            // are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val tab = IntArray(2).also { bundle.findViewById<View>(R.id.tabTrolley).getLocationInWindow(it) }
            val at = IntArray(2).also { badge.getLocationInWindow(it) }
            // Horizontal centre of the badge: if it starts at x 500 and is 40 wide, the centre is
            // 520, which must lie in [tab left, tab left + tab width).
            val centre = at[0] + badge.width / 2
            val tabWidth = bundle.findViewById<View>(R.id.tabTrolley).width
            assertTrue("badge at $centre, cart tab at ${tab[0]}..${tab[0] + tabWidth}", centre in tab[0] until tab[0] + tabWidth)
        }
    }
}
