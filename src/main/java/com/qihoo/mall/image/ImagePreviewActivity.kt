/*
 * Full-screen image preview that reads a URL list and start position from the intent, pages
 * through them with a dot indicator, and returns the viewed page as its result. In onPageReady,
 * parseIntent must run before setupViews, which relies on a non-empty imageUrls and an in-range
 * position.
 */
package com.qihoo.mall.image

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.CommonActivity
import kotlinx.android.synthetic.main.image_preview_activity.*

class ImagePreviewActivity : CommonActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {

    private var position = 0

    private var imageUrls: List<String>? = null

    private lateinit var adapter: ImagePagerAdapter

    override fun getLayoutResId(): Int = R.layout.image_preview_activity

    // A position past the end becomes 0, so 3 URLs with position 5 open the first image. The
    // return leaves parseIntent because run is inline; finish does not stop the caller, hence the
    // recheck in onPageReady.
    private fun parseIntent() {
        intent?.run {
            position = getIntExtra("position", 0)
            imageUrls = getStringArrayListExtra("image_preview_list")
            if (imageUrls.isNullOrEmpty()) {
                finish()
                return
            }
            if (position > imageUrls!!.size - 1) {
                position = 0
            }
        }
    }

    private fun setupViews() {
        hideActionBar()
        ClickUtil.setSingleClickListener(ivClose, this)
        adapter = ImagePagerAdapter(this, imageUrls!!)
        viewPager.adapter = adapter
        // The page listener is attached after currentItem is set, so the indicator's start
        // position is set directly below.
        viewPager.currentItem = position
        viewPager.addOnPageChangeListener(this)
        dotIndicator.setSize(imageUrls!!.size)
        dotIndicator.setCurrentPos(position)
    }

    override fun onPageReady() {
        super.onPageReady()
        finishLoadingData()
        parseIntent()
        if (imageUrls.isNullOrEmpty()) return
        setupViews()
    }

    override fun initialize() {
    }

    fun cancelTasks() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> {
                refreshActionBar()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        dotIndicator.setCurrentPos(position)
    }

    // Ends the preview with RESULT_OK and the current page index in the position extra; both the
    // close button and a photo tap come here.
    fun refreshActionBar() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent.putExtra("position", viewPager.currentItem))
        finish()
    }
}
