/*
 * Shows ads as a vertical list of rows, each row a nested RecyclerView laid out as a one-line grid
 * of images. addAds appends rows and clearAds removes them, and each call notifies only when
 * asked. The current sourceType is copied into a new AdImageAdapter every time a row is bound, so
 * setSourceType affects only rows bound after it.
 */
package com.qihoo.mall.ads.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.ads.R
import com.qihoo.mall.ads.data.Ad

class AdsAdapter(private val context: Context) : RecyclerView.Adapter<AdsAdapter.NestedListHolder>() {
    class NestedListHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view as RecyclerView

        init {
            // Disabled so the inner grid does not take part in nested scrolling with its parent
            // list.
            recyclerView.isNestedScrollingEnabled = false
        }
    }

    private val ads = ArrayList<List<Ad>>()
    private var sourceType = 0

    private fun getAdsAt(position: Int): List<Ad>? {
        return if (position < 0 || position >= ads.size) null else ads[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NestedListHolder {
        return NestedListHolder(
            LayoutInflater.from(context).inflate(
                R.layout.ads_layout,
                parent, false)
        )
    }

    fun setSourceType(sourceType: Int) {
        this.sourceType = sourceType
    }

    override fun onBindViewHolder(holder: NestedListHolder, position: Int) {
        getAdsAt(position)?.also { ad ->
            holder.recyclerView.layoutManager = GridLayoutManager(context, ad.size)
            holder.recyclerView.adapter = AdImageAdapter(context, ad, sourceType)
        }
    }

    fun addAds(ads: List<List<Ad>>?, notify: Boolean) {
        if (null != ads && ads.isNotEmpty()) {
            // Null or empty rows are skipped; a null or empty argument adds nothing, yet notify
            // still refreshes the list.
            ads.forEach { if (!it.isNullOrEmpty()) this.ads.add(it) }
        }
        if (notify) notifyDataSetChanged()
    }

    fun clearAds(notify: Boolean) {
        ads.clear()
        if(notify) notifyDataSetChanged()
    }

    override fun getItemCount() = ads.size
}
