/*
 * Checks the category tab: the list of top categories from one stub server, the sub-category panel
 * of the chosen category, and that a panel entry opens the product list for its category and
 * brand. Fragments are found by polling fragment managers, since they appear asynchronously, and
 * panel rows are bound by hand through their adapters instead of laid out. The tab is opened both
 * inside BundleActivity, through its tab button, and in ContainerActivity.
 */
package com.qihoo.mall.category

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.category.detail.CategoryDetailFragment
import com.qihoo.mall.common.state.AgreementState
import com.qihoo.mall.entry.bundle.BundleActivity
import com.qihoo.mall.products.ProductListActivity
import com.qihoo.mall.web.jump.JumpActivity
import com.qihoo.mall.nextStarted
import com.qihoo.mall.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.MallServer

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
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

    private fun FragmentActivity.categoryFragment(): CategoryFragment {
        // Waits until a CategoryFragment exists and has created its view, so later lookups in it
        // find views.
        waitFor { supportFragmentManager.fragments.any { it is CategoryFragment && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<CategoryFragment>().first()
    }

    private fun CategoryFragment.panel(id: String): RecyclerView {
        lateinit var list: RecyclerView
        // Waits for the child panel of that category id that is resumed and whose list already has
        // items; the list is captured inside the wait and returned after it.
        waitFor {
            val panel = childFragmentManager.fragments.filterIsInstance<CategoryDetailFragment>()
                .firstOrNull { it.categoryId == id && it.isResumed }
            panel?.view?.findViewById<RecyclerView>(R.id.categoryDetailRecyclerView)?.takeIf { it.adapter!!.itemCount > 0 }
                ?.also { list = it } != null
        }
        return list
    }

    /** The rows of the sub-category panel of a category, each bound as the list binds it. */
    private fun CategoryFragment.panelRows(id: String): List<View> {
        val list = panel(id)
        val adapter = list.adapter!!
        // Every row is bound into a new holder of its own view type, so rows that would not fit on
        // screen are included too.
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    /** The titles of the groups the panel shows (the banner row has none). */
    private fun CategoryFragment.panelOf(id: String): List<String> = panelRows(id)
        .filter { it.findViewById<View>(R.id.categoryDetailItemContent).visibility == View.VISIBLE }
        .map { it.findViewById<TextView>(R.id.categoryDetailItemTitle).text.toString() }

    /**
     * The names come from the adapter's items, each cast to Category.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Category).name }

    @Test
    fun theCategoryTabListsTheServersCategoriesAndTheFirstOnesSubCategories() {
        val bundle = Robolectric.buildActivity(BundleActivity::class.java).setup().get()
        // The category tab is opened through the bundle's tab button.
        bundle.findViewById<View>(R.id.tabCategory).performClick()
        val fragment = bundle.categoryFragment()
        val list = fragment.requireView().findViewById<ListView>(R.id.categoryList)
        waitFor { list.adapter.count > 0 }
        assertEquals(listOf("手机", "智能家居", "穿戴设备", "配件"), names(list))
        // The first category's panel is the one shown without any tap.
        assertEquals(listOf("拍照手机", "游戏手机", "推荐品牌"), fragment.panelOf("1"))
    }

    @Test
    fun tappingACategoryShowsItsSubCategoriesAndAnItemOpensItsProductList() {
        val fragment = Robolectric.buildActivity(ContainerActivity::class.java).setup().get().categoryFragment()
        val list = fragment.requireView().findViewById<ListView>(R.id.categoryList)
        waitFor { list.adapter.count == 4 }
        // Clicks position 1, the second category, whose panel carries id "2".
        list.performItemClick(list, 1, 1L)
        assertEquals(listOf("摄像机", "扫地机器人", "路由器", "推荐品牌"), fragment.panelOf("2"))

        // The first group's first entry: the cameras of the first brand.
        AgreementState.agreed = true
        // Row 0 is the banner row, so row 1 holds the first group.
        val group = fragment.panelRows("2")[1].findViewById<RecyclerView>(R.id.categoryDetailItemList)
        val grid = group.adapter!!
        val entry = grid.createViewHolder(group, 0).also { grid.bindViewHolder(it, 0) }.itemView
        assertEquals("星辰", entry.findViewById<TextView>(R.id.categoryDetailItemListItemTitle).text.toString())
        entry.performClick()
        var next = nextStarted()!!
        // The entry's tap may first start JumpActivity; it is built and the looper idled so that
        // it starts the next screen.
        if (next.component?.className == JumpActivity::class.java.name) {
            Robolectric.buildActivity(JumpActivity::class.java, next).setup()
            shadowOf(Looper.getMainLooper()).idle()
            next = nextStarted()!!
        }
        assertEquals(ProductListActivity::class.java.name, next.component!!.className)
        // The product list gets the entry's category and brand through its extras.
        assertEquals("21", next.getStringExtra("key_cate"))
        assertEquals("b1", next.getStringExtra("key_brand"))
    }
}
