/*
 * Plays product videos on the product page under Robolectric, with ShadowMediaPlayer standing in
 * for Android's player. host records every data source and reports each as 10 000 ms long with no
 * preparation delay. idle advances the main looper's clock, and the shown play time follows that
 * clock. Tests open the page through a ProductDetail jump, tap its video button, then check the
 * controls, time, seek bar and pause behaviour. One test reads the app's file log by reflection on
 * Logger2 to check the video SDK's licence result.
 */
package com.qihoo.mall.video

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.qihoo.frame.utils.log.Logger2
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AccountStorage
import com.qihoo.mall.nextStarted
import com.qihoo.mall.product.ProductActivity
import com.qihoo.mall.uikit.widget.checker.CheckedImageView
import com.qihoo.mall.video.widget.VideoViewForProductDetail
import com.qihoo.mall.waitFor
import com.qihoo.mall.web.jump.JumpActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.MallServer
import java.io.File
import java.time.Duration
import com.qihoo.mall.product.R as ProductR

@RunWith(RobolectricTestRunner::class)
class VideoTest {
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

    /** The sources the app handed to Android's player; the host plays each as a video of 10 s. */
    private val handed = ArrayList<DataSource>()

    @Before
    fun host() {
        AccountStorage.clearAccount()
        // MediaInfo(10_000, 0) is a 10 000 ms duration and a 0 ms preparation delay, so preparing
        // completes without waiting. JUnit makes a new test instance per test, so handed starts
        // empty each time.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            handed.add(source)
            ShadowMediaPlayer.MediaInfo(10_000, 0)
        }
    }

    /**
     * Runs main-looper tasks due within millis and moves the clock on by that much.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The product page as the jump action ProductDetail opens it, once it shows the product. */
    private fun openProduct(id: String): ActivityController<ProductActivity> {
        AgreementState.agreed = true
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("iotmall://jump/ProductDetail?item_id=$id"))).setup()
        // visible attaches the window so the page's views can be shown and played.
        val page = Robolectric.buildActivity(ProductActivity::class.java, nextStarted()!!).setup().visible()
        waitFor { page.get().findViewById<TextView>(ProductR.id.productTitle).text.isNotEmpty() }
        return page
    }

    /** Taps the page's video button and lets its pop-up run to its end. */
    private fun playVideo(page: ProductActivity): VideoViewForProductDetail {
        page.findViewById<View>(ProductR.id.productVideoPlayerController).performClick()
        idle(1_000)
        return page.findViewById(ProductR.id.productVideoPlayer)
    }

    private fun VideoViewForProductDetail.time() = findViewById<TextView>(R.id.playerTime).text.toString()

    @Test
    fun theStartInitialisesTheVideoSdkWhoseLicenceServiceRefusesTheAppWhichLogsIt() {
        // The file log is the one the first start of this test run opened.
        val logger = Logger2::class.java.getDeclaredField("logger").apply { isAccessible = true }.get(Logger2)!!
        val log = (logger.javaClass.getDeclaredField("logFile").apply { isAccessible = true }.get(logger) as File).readText()
        // Expects the licence check's failure with error code −1 and no success line.
        assertTrue(log, log.contains("ERROR/VideoPlayerConfig validityCheck onFailed, errCode: -1"))
        assertFalse(log.contains("validityCheck onSuccess"))
    }

    @Test
    fun theProductsVideoPlaysFromItsButtonMutedAndTheMuteAndCloseSwitchIt() {
        val page = openProduct("1001").get()
        val button = page.findViewById<View>(ProductR.id.productVideoPlayerController)
        assertEquals(View.VISIBLE, button.visibility)
        val player = playVideo(page)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals(View.GONE, button.visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(ProductR.id.productVideoPlayerClose).visibility)
        val url = page.getProductPresenter().getLoader()!!.product!!.info.video!!
        assertTrue(url, url.endsWith("/video/item_1001.mp4"))
        // The player received exactly one source: the product's own video URL.
        assertEquals(listOf(DataSource.toDataSource(url)), handed)
        // Once prepared, the video starts muted.
        val mute = player.findViewById<CheckedImageView>(R.id.playerMuteController)
        assertTrue(mute.isChecked)
        mute.performClick()
        assertFalse(mute.isChecked)

        page.findViewById<View>(ProductR.id.productVideoPlayerClose).performClick()
        idle(1_000)
        assertEquals(View.GONE, player.visibility)
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun aProductWithoutAVideoShowsNoVideoButton() {
        val page = openProduct("2006").get()
        assertEquals(View.GONE, page.findViewById<View>(ProductR.id.productVideoPlayerController).visibility)
    }

    @Test
    fun theBarFollowsThePlayUntilTheEndThenResetsAndTheControllerStays() {
        val player = playVideo(openProduct("1001").get())
        idle(2_000)
        // After 2 s of 10 the time reads 0'02", and a progress of 20 equals 2 000 ms out of 10 000
        // as a percentage.
        assertEquals("0'02\"", player.time())
        assertEquals("0'10\"", player.findViewById<TextView>(R.id.playerDuration).text.toString())
        assertEquals(20, player.findViewById<SeekBar>(R.id.playerSeekBar).progress)
        // A further 9 s gives 11 s, past the 10 s length. The player resets its time and bar to
        // zero and keeps the controller visible.
        idle(9_000)
        assertEquals("0'00\"", player.time())
        assertEquals(0, player.findViewById<SeekBar>(R.id.playerSeekBar).progress)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.playerController).visibility)
    }

    @Test
    fun theControllerPausesAndPlaysOnAndLeavingThePagePausesTheVideoWithTheControllerUp() {
        val page = openProduct("1001")
        val player = playVideo(page.get())
        val controller = player.findViewById<CheckedImageView>(R.id.playerController)
        idle(1_500)
        // Pausing after 1.5 s freezes the shown time across 2 s of idling, and playing again moves
        // it on.
        controller.performClick()
        val paused = player.time()
        idle(2_000)
        assertEquals(paused, player.time())
        controller.performClick()
        idle(1_500)
        assertNotEquals(paused, player.time())

        // Pausing the activity stops the video. The time stays the same across both the pause and
        // the resume, so resuming does not restart play, and the controller is up.
        page.pause()
        val left = player.time()
        idle(1_000)
        page.resume()
        idle(1_000)
        assertEquals(left, player.time())
        assertEquals(View.VISIBLE, controller.visibility)
    }
}
