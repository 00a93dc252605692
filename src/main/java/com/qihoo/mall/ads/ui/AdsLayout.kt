/*
 * Acts as a self-loading ad strip: loadAds requests the grid URL with type and v headers, and both
 * the success and error callbacks replace the content through setAds. setAds clears the adapter
 * silently, appends the new rows with one notification, and then shows the view only if any row
 * remains. setSource forwards to the adapter, and only rows bound after it use the new value.
 */
package com.qihoo.mall.ads.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.network.HttpError
import com.qihoo.frame.utils.util.DensityUtil2
import com.qihoo.mall.ads.AdsUrls
import com.qihoo.mall.ads.data.Ad
import com.qihoo.mall.ads.data.Ads
import com.qihoo.mall.common.network.simple.ResponseCallback
import com.qihoo.mall.common.network.simple.SimpleRequest
import com.qihoo.mall.common.network.simple.SimpleResult
import com.qihoo.mall.uikit.widget.recycler.DividerItemDecoration

class AdsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {
    companion object

    private val adsAdapter = AdsAdapter(context)
    init {
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context)
        // Adds 5 dp of spacing, converted to pixels, between ad rows.
        addItemDecoration(DividerItemDecoration(context, 1, 0, DensityUtil2.dpToPx(5, context)))
        adapter = adsAdapter
    }

    private fun updateVisibility() {
        // Becomes GONE when no rows are left, for example after an error or an empty response.
        visibility = if (adsAdapter.itemCount > 0) View.VISIBLE else View.GONE
    }

    private fun setAds(ads: List<List<Ad>>?) {
        // Clearing without notify and then adding with notify refreshes the list only once.
        clearAds()
        addAds(ads)
        updateVisibility()
    }

    private fun addAds(ads: List<List<Ad>>?, notify: Boolean = true) {
        adsAdapter.addAds(ads, notify)
    }

    private fun clearAds(notify: Boolean = false) {
        adsAdapter.clearAds(notify)
    }

    fun loadAds(type: String) {
        SimpleRequest.Builder<Ads>(context, Ads::class.java)
            .setUrl(AdsUrls.INSTANCE.getGridUrl())
            .addHeader("type", type)
            .addHeader("v", "LATEST")
            .setCallback(object : ResponseCallback<Ads> {
                override fun onSuccess(response: SimpleResult<Ads>) {
                    setAds(response.data?.ads)
                }

                override fun onError(error: HttpError) {
                    // On error the old rows are dropped and the view hides.
                    setAds(null)
                }
            })
            .build()
    }

    fun setSource(type: Int) = adsAdapter.setSourceType(type)
}
