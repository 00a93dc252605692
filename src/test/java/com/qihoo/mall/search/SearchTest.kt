/*
 * Exercises search end to end under Robolectric against a stub mall server: hot words and
 * suggestions, result sorting and stock filtering, empty and no-match queries, search history in
 * AppStorage, the Search and ProductList jump actions, and the ISearch service that other modules
 * reach through ARouter. History is wiped before each test because several tests assert exact
 * history lists. Helpers follow jump URLs through JumpActivity and read row texts by binding
 * adapter positions directly, so rows outside the laid-out area still count. Screens that a tap
 * starts are rebuilt by hand from the intent that Robolectric records.
 */
package com.qihoo.mall.search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.mall.category.ContainerActivity
import com.qihoo.mall.common.iService.ISearch
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.common.storage.AppStorage
import com.qihoo.mall.data.search.SearchParam
import com.qihoo.mall.data.search.SearchResults
import com.qihoo.mall.products.ProductListActivity
import com.qihoo.mall.uikit.widget.FlowLayout
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
class SearchTest {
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

    @Before
    fun noHistory() {
        // Exact history lists are asserted below, so records left by another test would break
        // them.
        AppStorage.clear()
        AgreementState.agreed = true
    }

    /** Follows a jump URL the way the app does: JumpActivity, then the screen its action opens. */
    private fun <T : Activity> jump(url: String, screen: Class<T>): T {
        Robolectric.buildActivity(JumpActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup()
        // The main looper is drained so that the navigation JumpActivity posts has run before the
        // next started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val next = nextStarted()!!
        assertEquals(screen.name, next.component!!.className)
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    /** The texts of one view of each row the list's adapter binds (footers and headers skipped). */
    private fun rows(list: RecyclerView, id: Int): List<String> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).mapNotNull { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(id)?.text?.toString()
        }
    }

    private fun SearchActivity.results(): List<String> = rows(findViewById(R.id.rvSearchResult), R.id.tvTitle)

    private fun SearchActivity.searchFor(text: String) {
        findViewById<TextView>(R.id.etSearch).text = text
        val button = findViewById<View>(R.id.btnSearch)
        // Tests call searchFor twice in a row, and this wait keeps the second tap from being
        // swallowed.
        Thread.sleep(850) // the button takes one tap in 800 ms
        button.performClick()
    }

    @Test
    fun theCategorySearchBoxOpensSearchWithHotWordsAndTypingShowsSuggestions() {
        val category = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        // The category screen adds its search button only after its content loads.
        waitFor { category.findViewById<View>(R.id.categorySearchButton) != null }
        category.findViewById<View>(R.id.categorySearchButton).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, nextStarted()).setup().get()

        val hotWords = search.findViewById<FlowLayout>(R.id.layoutSuggestFlowLayout)
        // Hot words come from the server and are added to the flow layout asynchronously.
        waitFor { hotWords.childCount > 0 }
        assertEquals("拍照手机", (hotWords.getChildAt(0) as TextView).text.toString())

        // Typing into the box is enough to trigger suggestions; no search is tapped.
        search.findViewById<TextView>(R.id.etSearch).text = "拍照"
        val suggestions = search.findViewById<RecyclerView>(R.id.rvSearchWords)
        waitFor { suggestions.adapter!!.itemCount > 0 }
        assertEquals(View.VISIBLE, suggestions.visibility)
        assertEquals(listOf("拍照手机"), rows(suggestions, R.id.tvSearchName))
        // Each suggestion row carries the word and an approximate result count.
        assertEquals(listOf("约3条结果"), rows(suggestions, R.id.tvSearchNum))
    }

    @Test
    fun aSearchListsTheMatchingProductsSortedByPriceAndFilteredToThoseInStock() {
        // Passing the key_word extra makes the screen search as soon as it opens.
        val search = Robolectric.buildActivity(SearchActivity::class.java,
            Intent().putExtra("key_word", "手机")).setup().get()
        waitFor { search.results().isNotEmpty() }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.llSearchResult).visibility)
        // Five products match before any sort or filter is applied.
        assertEquals(5, search.results().size)

        search.findViewById<View>(R.id.llByPrice).performClick()
        waitFor { search.results().first() == "极光 拍照手机 A5" }
        // This expected list is the price order the stub server returns for these five products.
        assertEquals(listOf("极光 拍照手机 A5", "星辰 拍照手机 X1", "极光 游戏手机 A9", "星辰 拍照手机 X1 Pro", "远航 游戏手机 G7"),
            search.results())

        // A5 is sold out.
        search.findViewById<View>(R.id.llByStock).performClick()
        // The stock filter drops only A5, so the 5 rows become 4 and the rest keep their price
        // order.
        waitFor { search.results().size == 4 }
        assertEquals(listOf("星辰 拍照手机 X1", "极光 游戏手机 A9", "星辰 拍照手机 X1 Pro", "远航 游戏手机 G7"), search.results())
    }

    @Test
    fun anEmptyQueryIsNotSearchedAndAQueryWithNoMatchShowsTheRecommendations() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.searchFor("")
        // The toast uses a custom view from the frame module, so its text is read through that
        // module's toast id.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.qihoo.frame.R.id.toast)
        assertEquals("请输入关键词搜索", toast.text.toString())
        assertEquals(View.GONE, search.findViewById<View>(R.id.llSearchResult).visibility)

        search.searchFor("冰箱")
        val recommend = search.findViewById<RecyclerView>(R.id.rvRecommend)
        // More than one row is required because row 0 is the no-result header and the
        // recommendations follow it.
        waitFor { recommend.adapter!!.itemCount > 1 }
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.llSearchNoResult).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.llSearchResult).visibility)
        val header = recommend.getChildAt(0).findViewById<TextView>(R.id.tvTipsNoResult)
        assertEquals("您搜的 “冰箱” 没有找到", header.text.toString())
        // The server's hot products.
        assertEquals(listOf("星辰 拍照手机 X1", "远航 游戏手机 G7", "星辰 智能摄像机 C1"), rows(recommend, R.id.tvTitle).take(3))
    }

    @Test
    fun theSearchHistoryIsKeptForTheNextSearchAndCanBeCleared() {
        val first = Robolectric.buildActivity(SearchActivity::class.java).setup()
        first.get().searchFor("耳机")
        waitFor { first.get().results().size == 3 }
        // The history is checked only after destroy, by which point the screen has written its
        // record to AppStorage.
        first.pause().stop().destroy()
        assertEquals(listOf("耳机"), AppStorage.getSearchRecord())

        val second = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val history = second.get().findViewById<View>(R.id.llSearchRecord)
        waitFor { history.visibility == View.VISIBLE }
        assertEquals(listOf("耳机"), rows(second.get().findViewById(R.id.rvSearchRecord), R.id.tvSearchName))
        second.get().findViewById<View>(R.id.tvClearRecord).performClick()
        // Clearing hides the history block at once, with no wait.
        assertEquals(View.GONE, history.visibility)
        second.pause().stop().destroy()
        // After clearing, the stored record reads as null, not as an empty list.
        assertNull(AppStorage.getSearchRecord())
    }

    @Test
    fun theHistoryKeepsTheEightLatestWordsNewestFirstWithoutRepeats() {
        // The history starts full at eight words. Searching "x" puts it first and pushes out "h".
        // Searching "C" then removes the existing "c" and puts "C" first, which gives C, x, a, b,
        // d, e, f, g.
        AppStorage.setSearchRecord(listOf("a", "b", "c", "d", "e", "f", "g", "h"))
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup()
        search.get().searchFor("x")
        search.get().searchFor("C")
        search.pause().stop().destroy()
        assertEquals(listOf("C", "x", "a", "b", "d", "e", "f", "g"), AppStorage.getSearchRecord())
    }

    @Test
    fun theSearchJumpActionSearchesItsQuery() {
        // The q parameter is percent-encoded; the search box ends up holding the decoded word.
        val search = jump("iotmall://jump/Search?q=%E8%80%B3%E6%9C%BA", SearchActivity::class.java)
        waitFor { search.results().size == 3 }
        assertEquals("耳机", search.findViewById<TextView>(R.id.etSearch).text.toString())
    }

    @Test
    fun theProductListJumpActionListsItsResultsAndLoadsTheNextPageOnScroll() {
        // A query of * matches all products, and the title parameter becomes the action bar title.
        val list = jump("iotmall://jump/ProductList?title=%E5%85%A8%E9%83%A8&q=*", ProductListActivity::class.java)
        val products = list.findViewById<RecyclerView>(R.id.recycleView)
        waitFor { products.adapter!!.itemCount > 0 }
        assertEquals("全部", list.findViewById<TextView>(R.id.action_bar_title_text).text.toString())
        // The first page holds ten products.
        assertEquals(10, rows(products, R.id.tvTitle).size)

        // Scrolling far past the end reaches the last row, which makes the list load the next
        // page, so the count grows from 10 to 20.
        products.scrollBy(0, 100_000)
        waitFor { rows(products, R.id.tvTitle).size == 20 }
    }

    @Test
    fun aProductListWithNoResultsShowsItsEmptyGuide() {
        // This query matches no product.
        val list = jump("iotmall://jump/ProductList?title=x&q=%E5%86%B0%E7%AE%B1", ProductListActivity::class.java)
        val empty = list.findViewById<View>(R.id.emptyLayout)
        waitFor { empty.visibility == View.VISIBLE }
        // When there are no results, the refresh list is hidden while the empty layout is shown.
        assertEquals(View.GONE, list.findViewById<View>(R.id.refreshLayout).visibility)
        assertEquals(list.getString(R.string.products_empty_guide), list.findViewById<TextView>(R.id.tvEmpty).text.toString())
    }

    @Test
    fun theSearchServiceFindsACategorysProductsForOtherParts() {
        // Category 31 with the match-all query, sorted by weight, which yields the three products
        // asserted below.
        val param = SearchParam().apply { cate = "31"; q = "*"; sort = SearchParam.SORT_WEIGHT }
        var found: SearchResults? = null
        ARouter.getInstance().navigation(ISearch::class.java)
            .search(RuntimeEnvironment.getApplication(), param, { found = it }, { _, _ -> })
        waitFor { found != null }
        assertEquals(listOf("3001", "3002", "3003"), found!!.results!!.map { it.id })
        assertEquals(3, found!!.total)
    }
}
