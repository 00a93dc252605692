/*
 * Checks the ad grid view against one stub server: it loads an ad set by its key, splits the ads
 * into rows, each shown as a nested list, and hides itself when the set is empty or the request
 * fails. The grid is built with a set-up BundleActivity as its context.
 */
package com.qihoo.mall.ads

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.ads.ui.AdsLayout
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class AdsTest {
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

    /** The ads of each row, as the grid binds them. */
    private fun rows(ads: AdsLayout): List<Int> {
        val adapter = ads.adapter!!
        // Each row is bound into a fresh holder of view type 0 rather than laid out, and the
        // nested list's item count is read from it.
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(ads, 0).also { adapter.bindViewHolder(it, position) }
            (holder.itemView as RecyclerView).adapter!!.itemCount
        }
    }

    @Test
    fun theGridShowsTheRowsOfItsAdSetAndHidesWhenTheSetIsEmptyOrFails() {
        val activity = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        val ads = AdsLayout(activity)
        ads.loadAds("adset_sign")
        waitFor { ads.adapter!!.itemCount > 0 }
        // The seven hot products, two a row.
        assertEquals(listOf(2, 2, 2, 1), rows(ads))
        assertEquals(View.VISIBLE, ads.visibility)

        ads.loadAds("adset_payresult")
        // Another set splits into rows of three then two, so the row width follows the set.
        waitFor { rows(ads) == listOf(3, 2) }

        ads.loadAds("adset_none")
        waitFor { ads.visibility == View.GONE }

        // The grid is made visible again first, so the GONE below can only come from the failed
        // request.
        ads.loadAds("adset_sign")
        waitFor { ads.visibility == View.VISIBLE }
        server.home.setFailing(true)
        // The failing switch is reset in finally, so later tests on the shared server get working
        // answers even if this wait times out.
        try {
            ads.loadAds("adset_sign")
            waitFor { ads.visibility == View.GONE }
        } finally {
            server.home.setFailing(false)
        }
    }
}
