package com.qihoo.mall.category

import android.view.View
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ListView
import com.alibaba.android.arouter.launcher.ARouter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.category.holder.CategoriesHolder
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.uikit.widget.viewpager.dummy.DummyViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CategoryFragment : CommonFragment() {

    companion object {
        fun newInstance(): CategoryFragment {
            return CategoryFragment()
        }
    }

    private lateinit var tabAdapter: CategoryTabAdapter
    private lateinit var adapter: CategoryPagerAdapter
    private var shouldLoad = true

    /**
     * A blank type or an empty or null list leaves the current tabs and pages untouched.
     */
    private fun showCategories(categories: Categories?) {
        showNetworkError()
        if (categories != null && !categories.type.isNullOrBlank()) {
            categories.categories?.let {
                if (it.isNotEmpty()) {
                    finishLoadingData()
                    with(tabAdapter) {
                        // Tabs and pages are refilled from the same list so their indexes stay
                        // aligned.
                        reset(false)
                        addItems(it)
                    }

                    with(adapter) {
                        // Set before addCategories notifies, since getItem reads type when it
                        // builds a page.
                        type = categories.type
                        // No notify here; addCategories below notifies once for the new list.
                        resetItems()
                        addCategories(it)
                    }
                }
            }
        }
    }

    override fun setUp() {
        super.setUp()
        hideActionBar()
        EventBus.getDefault().register(this)
    }

    override fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    override fun initViews() {
        super.initViews()
        val searchButton = requireView().findViewById<ImageView>(R.id.categorySearchButton)
        searchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignore repeated clicks within 800 ms
                val currentTime = System.currentTimeMillis()
                val lastClickTime = ClickUtil.getLastClickTime(searchButton)
                if (currentTime - lastClickTime > 800L || searchButton is Checkable) {

                    ClickUtil.setLastClickTime(searchButton, currentTime)
                    // ARouter.getInstance().navigation(IStatistics::class.java) // UNJOINED: statistics
                            // .onPageEnd(context, "category_search_icon"); // UNJOINED: statistics
                    ARouter.getInstance().build("/search/search").navigation(context)
                }
            }
        })

        tabAdapter = CategoryTabAdapter(context!!)
        val listView = requireView().findViewById<ListView>(R.id.categoryList)
        listView.setAdapter(tabAdapter)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // ARouter.getInstance().navigation(IStatistics::class.java) // UNJOINED: statistics
                        // .onPageEnd(context, String.format("category_level_tab", position + 1)) // UNJOINED: statistics
                // Move the highlight and the pager together; both adapters share one order, so the
                // position maps directly.
                tabAdapter.setSelectedIndex(position)
                requireView().findViewById<DummyViewPager>(R.id.categoryViewPager).setCurrentItem(position, true)
            }
        })

        adapter = CategoryPagerAdapter(context!!, childFragmentManager)
        val pager = requireView().findViewById<DummyViewPager>(R.id.categoryViewPager)
        pager.setAdapter(adapter)
    }

    override fun getStatisticsPageName(): String {
        return "category"
    }

    override fun getStatisticsMode(): Int {
        return 0
    }

    override fun isStatusBarRequired(): Boolean = true

    override fun hasStatusBarTint(): Boolean = shouldLoad

    override fun getLayoutResId(): Int {
        return R.layout.category_fragment_layout
    }

    override fun initialize() {
        super.initialize()
        // If a request is already running, for example one started by the loader's init, this call
        // does nothing.
        presenter.loadCategories(context)
    }

    /**
     * Sticky, so a result posted before this fragment subscribed is still delivered.
     */
    @Subscribe(sticky = true)
    fun onCategoryLoaded(event: CategoriesHolder) {
        EventBus.getDefault().removeStickyEvent(event)
        showCategories(event.categories)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val presenter: CategoryPresenter = CategoryPresenter(this)

    override fun getPresenter() = presenter
}
