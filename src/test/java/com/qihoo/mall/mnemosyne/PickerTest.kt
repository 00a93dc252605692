/*
 * Tests the photo picker against the MediaStoreImages provider, which is installed and given three
 * photos before each test. open starts the picker through PictureSelector from a plain
 * AppCompatActivity and builds SelectorActivity from the recorded intent, because Robolectric
 * records started activities instead of launching them. The grid is polled with waitFor until it
 * holds the expected count, then laid out at a fixed size before view holders are read. The
 * preview is built the same way from the picker's started intent, and its result is handed back to
 * the picker with receiveResult.
 */
package com.qihoo.mall.mnemosyne

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.mnemosyne.ui.PreviewActivity
import com.qihoo.mall.mnemosyne.ui.SelectorActivity
import com.qihoo.mall.mnemosyne.ui.widget.CheckView
import com.qihoo.mall.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** inf-1: the photo picker over the device's MediaStore, opened the way its callers open it. */
@RunWith(RobolectricTestRunner::class)
class PickerTest {
    /**
     * Uri and file path of each photo in put order a, b, c, so photos[2] is the newest and comes
     * first in the grid.
     */
    private lateinit var photos: List<Pair<android.net.Uri, String>>

    @Before
    fun images() {
        MediaStoreImages.install()
        // Only b goes into Screenshots, so the album test gets one folder holding a and c and
        // another holding only b.
        photos = listOf(MediaStoreImages.put("a"), MediaStoreImages.put("b", "Screenshots"), MediaStoreImages.put("c"))
    }

    /** Opens the picker from a caller's screen, with at most [max] picks; the picker and its caller. */
    private fun open(max: Int): Pair<SelectorActivity, Activity> {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PictureSelector.create(caller).mimeTypes(MimeType.ofImage()).countable(true).maxSelectable(max).forResult(7)
        // The builder's forResult call only records the start on the caller's shadow, and the
        // intent is read from that record.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(SelectorActivity::class.java, intent).setup().get() to caller
    }

    /** The album grid once it shows [count] cells, laid out. */
    private fun SelectorActivity.grid(count: Int): RecyclerView {
        var grid: RecyclerView? = null
        // grid is set inside the lambda on every poll, so it holds the view that met the count
        // when waitFor returns.
        waitFor { findViewById<RecyclerView>(R.id.rvMedia)?.also { grid = it }?.adapter?.itemCount == count }
        // A measure and a layout at a fixed 720x1280 make the RecyclerView bind its view holders.
        // Without them, findViewHolderForAdapterPosition returns null.
        return grid!!.apply { measure(0, 0); layout(0, 0, 720, 1280) }
    }

    private fun RecyclerView.check(position: Int): CheckView {
        // The grid is laid out again before every lookup so that holders rebound after a click
        // show their new state.
        measure(0, 0)
        layout(0, 0, 720, 1280)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.checkView)
    }

    @Test
    fun picksInOrderUpToItsMaximumAndReturnsThem() {
        val (picker, _) = open(2)
        val grid = picker.grid(3)
        // Newest first: c, b, a.
        grid.check(0).performClick()
        // Position 2 is a, so the picks go c then a and are numbered 1 and 2.
        grid.check(2).performClick()
        assertEquals(listOf(1, 2), listOf(grid.check(0).checkedNum, grid.check(2).checkedNum))
        assertEquals("确定(2/2)", picker.findViewById<TextView>(R.id.tvSure).text.toString())
        // With the maximum of 2 reached, tapping b's check leaves it unchecked and the check is
        // disabled.
        grid.check(1).performClick()
        assertEquals(CheckView.UNCHECKED, grid.check(1).checkedNum)
        assertFalse(grid.check(1).isEnabled)

        picker.findViewById<TextView>(R.id.tvSure).performClick()
        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Results follow the order of picking, c (photos[2]) then a (photos[0]), not the order of
        // the grid.
        assertEquals(listOf(photos[2].first, photos[0].first), PictureSelector.obtainResult(result).map { it.uri() })
        assertEquals(listOf(photos[2].second, photos[0].second), PictureSelector.obtainPaths(result))
    }

    @Test
    fun previewPicksAndAppliesTheSelection() {
        val (picker, _) = open(1)
        val grid = picker.grid(3)
        // Tapping the cell body instead of its check starts the preview for a result at that
        // position.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(picker).nextStartedActivityForResult
        assertEquals(PreviewActivity::class.java.name, intent.intent.component!!.className)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent.intent).setup().get()
        val pager = preview.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager)
        waitFor { pager.adapter?.count == 3 }
        // The preview opens on the tapped position. Item 1 is b.
        assertEquals(1, pager.currentItem)
        preview.findViewById<CheckView>(R.id.checkView).performClick()
        assertEquals(1, preview.findViewById<CheckView>(R.id.checkView).checkedNum)
        // The maximum holds in the preview too.
        pager.currentItem = 2
        // The single allowed pick went to b, so the check for position 2 is disabled.
        assertFalse(preview.findViewById<CheckView>(R.id.checkView).isEnabled)
        preview.findViewById<TextView>(R.id.tvSure).performClick()

        // The preview's result code and intent are passed back by hand. The picker then finishes
        // and returns the preview's pick, b's path.
        shadowOf(picker).receiveResult(intent.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        assertTrue(picker.isFinishing)
        assertEquals(listOf(photos[1].second), PictureSelector.obtainPaths(shadowOf(picker).resultIntent))
    }

    @Test
    fun thePreviewsSelectedStripShowsAgainWhenAnImageIsPickedAgain() {
        val (picker, _) = open(9)
        picker.grid(3).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(picker).nextStartedActivityForResult.intent).setup().get()
        waitFor { preview.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager).adapter?.count == 3 }
        val check = preview.findViewById<CheckView>(R.id.checkView)
        // Pick, unpick, pick again: the strip of picks shows again.
        repeat(3) { check.performClick() }
        // The strip is checked after the third click, the second pick of the same image.
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.rvSelected).visibility)
    }

    @Test
    fun albumsAreAllImagesThenEachFolder() {
        val (picker, _) = open(9)
        picker.grid(3)
        // The title shows the all-images album first, once the albums have loaded.
        waitFor { picker.findViewById<TextView>(com.qihoo.mall.common.R.id.action_bar_title_text).text == "所有照片" }
        // The dropdown's rows: all, Camera (the newest image's folder), Screenshots.
        picker.onItemSelected(null, null, 2, 2)
        // Row 2 is Screenshots, which holds only b.
        waitFor { picker.findViewById<RecyclerView>(R.id.rvMedia)?.adapter?.itemCount == 1 }
        // Row 1 is Camera, holding a and c, so the grid must come back to 2 cells.
        picker.onItemSelected(null, null, 1, 1)
        picker.grid(2)
    }
}
