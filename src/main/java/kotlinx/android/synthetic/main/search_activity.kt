/*
 * Typed properties on any Activity for views of layout search_activity; each read runs
 * findViewById with an id from the search module's R and caches nothing. The sort controls share
 * names with products_activity, and rvRecommend shares its name with pay_success_activity. Which
 * package is imported therefore picks both the id and its module.
 */
package kotlinx.android.synthetic.main.search_activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.uikit.widget.FlowLayout
import com.qihoo.mall.uikit.widget.recycler.more.LoadMoreRecyclerView
import com.qihoo.mall.search.R

// The views of layout search_activity that SearchActivity uses.

val Activity.llBack: View
    get() = findViewById(R.id.llBack)

val Activity.etSearch: EditText
    get() = findViewById(R.id.etSearch)

/**
 * btnClearInputText and btnSearch are plain View, enough for a click listener or visibility
 * without a cast.
 */
val Activity.btnClearInputText: View
    get() = findViewById(R.id.btnClearInputText)

val Activity.btnSearch: View
    get() = findViewById(R.id.btnSearch)

val Activity.llSuggestArea: View
    get() = findViewById(R.id.llSuggestArea)

val Activity.layoutSuggestFlowLayout: FlowLayout
    get() = findViewById(R.id.layoutSuggestFlowLayout)

val Activity.llSearchRecord: View
    get() = findViewById(R.id.llSearchRecord)

/**
 * Typed View despite the tv prefix, so setting its text needs a cast to TextView.
 */
val Activity.tvClearRecord: View
    get() = findViewById(R.id.tvClearRecord)

val Activity.rvSearchRecord: RecyclerView
    get() = findViewById(R.id.rvSearchRecord)

/**
 * rvSearchRecord, rvSearchWords and rvRecommend are plain RecyclerView; only rvSearchResult, a
 * LoadMoreRecyclerView, offers that type's own methods without a cast.
 */
val Activity.rvSearchWords: RecyclerView
    get() = findViewById(R.id.rvSearchWords)

val Activity.llSearchResult: View
    get() = findViewById(R.id.llSearchResult)

val Activity.tvByDefault: TextView
    get() = findViewById(R.id.tvByDefault)

val Activity.llByPrice: View
    get() = findViewById(R.id.llByPrice)

val Activity.tvByPrice: TextView
    get() = findViewById(R.id.tvByPrice)

val Activity.ivByPrice: ImageView
    get() = findViewById(R.id.ivByPrice)

val Activity.llByStock: View
    get() = findViewById(R.id.llByStock)

val Activity.tvByStock: TextView
    get() = findViewById(R.id.tvByStock)

val Activity.ivByStock: ImageView
    get() = findViewById(R.id.ivByStock)

val Activity.rvSearchResult: LoadMoreRecyclerView
    get() = findViewById(R.id.rvSearchResult)

val Activity.llSearchNoResult: View
    get() = findViewById(R.id.llSearchNoResult)

val Activity.rvRecommend: RecyclerView
    get() = findViewById(R.id.rvRecommend)

val Activity.layoutNoResultFloatTip: View
    get() = findViewById(R.id.layoutNoResultFloatTip)
