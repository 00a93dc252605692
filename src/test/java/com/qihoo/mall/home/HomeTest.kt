package com.qihoo.mall.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.home.channel.fixable.ChannelFragment
import com.qihoo.mall.home.channel.fixed.CategoryFragment
import com.qihoo.mall.product.ProductActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.products.ProductListActivity
import com.qihoo.mall.search.SearchActivity
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPager
import com.qihoo.mall.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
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

    /** The home tab of the screen, once it shows its channel tabs. */
    private fun FragmentActivity.home(): HomeFragment {
        lateinit var home: HomeFragment
        waitFor {
            supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull { it.view != null }
                ?.takeIf { it.requireView().findViewById<TabLayout>(R.id.homeHeaderTabsSolid).tabCount > 0 }
                ?.also { home = it } != null
        }
        return home
    }

    private fun HomeFragment.tabs(): List<String> {
        val tabs = requireView().findViewById<TabLayout>(R.id.homeHeaderTabsSolid)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.homeTabText).text.toString() }
    }

    /** Taps a view of the search bar and returns the screen it opens. */
    private fun HomeFragment.tap(id: Int): Intent? {
        requireView().findViewById<View>(id).performClick()
        return nextStarted()
    }

    /** The category channel named name, once its page is loaded. */
    private fun HomeFragment.channel(name: String): CategoryFragment {
        lateinit var channel: CategoryFragment
        waitFor {
            childFragmentManager.fragments.filterIsInstance<CategoryFragment>()
                .firstOrNull { it.arguments?.getString("name") == name && it.view != null }
                ?.takeIf { it.requireView().findViewById<GridView>(R.id.categoryList).adapter?.count ?: 0 > 0 }
                ?.also { channel = it } != null
        }
        return channel
    }

    @Test
    fun theHomeTabShowsTheServersChannelsAndTurnsItsHotWords() {
        val home = Robolectric.buildActivity(BundleActivity::class.java).setup().get().home()
        assertEquals(listOf("手机", "智能家居", "穿戴设备", "配件", "精选"), home.tabs())
        // The first turn comes at once, the next after ten seconds; the search icon opens search
        // for the word shown.
        Thread.sleep(10_500)
        shadowOf(Looper.getMainLooper()).idle()
        val next = home.tap(R.id.homeHeaderSearchIconSolid)!!
        assertEquals(SearchActivity::class.java.name, next.component!!.className)
        assertEquals("摄像机", next.getStringExtra("key_word"))
    }

    @Test
    fun aCategoryChannelShowsItsCategoriesGroupsAndBrandsAndATileOpensItsList() {
        val home = Robolectric.buildActivity(BundleActivity::class.java).setup().get().home()
        val channel = home.channel("智能家居")
        val view = channel.requireView()
        val grid = view.findViewById<GridView>(R.id.categoryList)
        assertEquals(3, grid.adapter.count)
        assertEquals(3, view.findViewById<RecyclerView>(R.id.categoryProductsList).adapter!!.itemCount)
        assertEquals(3, view.findViewById<RecyclerView>(R.id.categoryBrandsList).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.categoryBrandLayout).visibility)

        // The second tile: the robot vacuums.
        grid.adapter.getView(1, null, grid).findViewById<ImageView>(R.id.categoryItemImage).performClick()
        val next = nextStarted()!!
        assertEquals(ProductListActivity::class.java.name, next.component!!.className)
        assertEquals("22", next.getStringExtra("key_cate"))

        // The first group's header: the cameras.
        val groups = view.findViewById<RecyclerView>(R.id.categoryProductsList)
        val group = groups.adapter!!.createViewHolder(groups, groups.adapter!!.getItemViewType(0))
        groups.adapter!!.bindViewHolder(group, 0)
        AgreementState.agreed = true
        group.itemView.findViewById<View>(R.id.categoryProductsListImage).performClick()
        val list = nextStarted()!!
        assertEquals(ProductListActivity::class.java.name, list.component!!.className)
        assertEquals("摄像机", list.getStringExtra("key_title"))
        assertEquals("21", list.getStringExtra("key_cate"))
    }

    @Test
    fun theSearchBarOpensSearchWithTheHotWordAsPlaceholder() {
        val home = Robolectric.buildActivity(BundleActivity::class.java).setup().get().home()
        // The first turn of the hot words comes at once.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        val next = home.tap(R.id.homeHeaderSearchTextSwitcherSolid)!!
        assertEquals(SearchActivity::class.java.name, next.component!!.className)
        assertEquals("游戏手机", next.getStringExtra("place_holder"))
    }

    @Test
    fun theHomeScreenShowsTheCachedConfigWhenTheServerFails() {
        // A first visit stores the config; the next one, with the server down, shows it again.
        Robolectric.buildActivity(ContainerActivity::class.java).setup().get().home()
        var cached: Config? = null
        waitFor {
            HomeConfigCache.load(object : HomeConfigCache.ConfigListener {
                override fun onConfigLoaded(config: Config?) {
                    cached = config
                }
            })
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            cached != null
        }
        server.home.setFailing(true)
        try {
            val home = Robolectric.buildActivity(ContainerActivity::class.java).setup().get().home()
            assertEquals(listOf("手机", "智能家居", "穿戴设备", "配件", "精选"), home.tabs())
        } finally {
            server.home.setFailing(false)
        }
    }

    /** The fixable channel 精选's list, once its floors are shown. */
    private fun HomeFragment.fixableList(): RecyclerView {
        requireView().findViewById<ViewPager>(R.id.homeViewPager).currentItem = 4
        lateinit var list: RecyclerView
        waitFor {
            childFragmentManager.fragments.filterIsInstance<ChannelFragment>().firstOrNull { it.view != null }
                ?.requireView()?.findViewById<RecyclerView>(R.id.commendRecyclerView)
                ?.takeIf { it.adapter?.itemCount ?: 0 > 0 }?.also { list = it } != null
        }
        return list
    }

    @Test
    fun aFixableChannelShowsAFloorOfEachKindLoadsItsFeedPageByPageOnScrollAndABannerOpensItsProduct() {
        val home = Robolectric.buildActivity(BundleActivity::class.java).setup().get().home()
        val list = home.fixableList()
        // The banner, shortcuts, an ad, a collection, a product card, the rush card, the brands, a
        // centre title, a thematic floor, topics, the feed's title and the footer.
        assertEquals(listOf(1, 6, 0, 3, 4, 5, 2, 8, 7, 10, 9, -1), (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
        // The banner spans both columns from its first showing; the floating icon shows.
        assertEquals(list.width, list.layoutManager!!.findViewByPosition(0)!!.width)
        assertEquals(View.VISIBLE, list.rootView.findViewById<View>(R.id.commendFloatingImage).visibility)

        // Scrolling to the end asks for the feed page by page (a request at most each 200 ms, so the
        // user scrolls again); the second page brings the next products.
        for (page in 1..2) {
            waitFor { list.scrollBy(0, -1); list.scrollBy(0, 10_000); list.adapter!!.itemCount >= 11 + page * 6 + 1 }
        }
        val titles = (11 until 23).map { position ->
            val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(position))
            list.adapter!!.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.commendFeedItemTitle).text.toString()
        }
        assertEquals(12, titles.distinct().size)

        // The first banner page opens its product.
        AgreementState.agreed = true
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        val pager = list.findViewById<UltraViewPager>(R.id.commendBanner).viewPager
        // The channel asked for storage permissions when it opened.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) continue
        pager.getChildAt(0).performClick()
        val next = nextStarted()!!
        assertEquals(ProductActivity::class.java.name, next.component!!.className)
        assertEquals("1001", next.getStringExtra("id"))
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h6000dp")
    fun onAScreenAllTheFloorsFitTheFeedsFirstPageComesWithNoScroll() {
        val list = Robolectric.buildActivity(BundleActivity::class.java).setup().get().home().fixableList()
        waitFor { list.adapter!!.itemCount > 12 }
    }
}
