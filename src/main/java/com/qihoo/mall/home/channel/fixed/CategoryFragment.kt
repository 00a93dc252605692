/*
 * Shows one home channel page whose settings (id, name, header colors and image, URL, floating
 * button) come from the fragment arguments read in onCreate. attachView creates the banner,
 * category-grid, product-section and brand adapters and attaches them to their views, then
 * registers this fragment with the presenter through setCallback. Loaded data returns through
 * onCategoriesLoaded, which fills each section or hides it when its part of the data is empty.
 * Pull-to-refresh re-registers the callback only while the presenter is not ready, and resumeView
 * posts the header colors and a float event on EventBus. The adapters are lateinit, so the bind
 * methods may run only after attachView.
 */
package com.qihoo.mall.home.channel.fixed

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.frame.utils.util.ClickUtil
import com.qihoo.mall.common.CommonFragment
import com.qihoo.mall.common.iService.IRedirect
import com.qihoo.mall.common.iService.IStatistics
import com.qihoo.mall.common.ui.pager.UltraViewPagerHelper
import com.qihoo.mall.common.ui.refresh.SmartRefreshLayout
import com.qihoo.mall.home.FloatView
import com.qihoo.mall.home.R
import com.qihoo.mall.home.layout.FloatPair
import com.qihoo.mall.home.layout.HeaderColorEvent
import com.qihoo.mall.uikit.widget.ScrollContainerGridView
import com.qihoo.mall.uikit.widget.image.DragFloatImageView
import com.qihoo.mall.uikit.widget.scrollview.ListenableScrollView
import com.qihoo.mall.uikit.widget.smartrefresh.api.RefreshContent
import com.qihoo.mall.uikit.widget.smartrefresh.listener.StartListener
import com.qihoo.mall.uikit.widget.ultraviewpager.UltraViewPager
import org.greenrobot.eventbus.EventBus

class CategoryFragment : CommonFragment(), CategoryDataLoader.CategoriesCallback {

    /**
     * Reads categoryName, which is set in onCreate only when arguments exist; before that, or
     * without arguments, the read throws.
     */
    override fun getStatisticsPageName() = "home_category_$categoryName"

    override fun getStatisticsMode() = 0

    /**
     * Unlike the other argument fields it is public; it is filled from the "url" argument and
     * defaults to an empty string.
     */
    lateinit var url: String
    private lateinit var categoryId: String
    private lateinit var categoryName: String
    private lateinit var type: String
    private lateinit var color: String
    private lateinit var image: String
    private lateinit var titleColor: String
    /**
     * Null when there are no arguments or no "float" entry; bindFloatView then keeps the floating
     * image hidden.
     */
    private var floatView: FloatView? = null

    override fun isStatusBarRequired() = true

    private lateinit var categoryAdapter: FixedAdapter
    private lateinit var bannerAdapter: BannerAdapter
    private lateinit var productsAdapter: ProductsAdapter
    private lateinit var brandAdapter: BrandAdapter

    /**
     * Returns mIsTransContent, which starts as false.
     */
    override fun hasStatusBarTint(): Boolean {
        return mIsTransContent
    }

    private var mIsTransContent: Boolean = false
    override fun getLayoutResId() = R.layout.home_category_fragment_layout

    /**
     * Registers this fragment as the presenter's callback; attachView registers it again.
     */
    override fun initialize() {
        super.initialize()
        presenter.setCallback(this)
    }

    /**
     * The single presenter instance, built with this fragment and also returned by getPresenter.
     */
    private val presenter = FixedPresenter(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each key has a default that getString returns when the key is absent, e.g. name falls
        // back to "频道页" and color to "#ffffff".
        if (arguments != null) {
            categoryId = arguments!!.getString("id", "")
            categoryName = arguments!!.getString("name", "频道页")
            type = arguments!!.getString("type", "color")
            color = arguments!!.getString("color", "#ffffff")
            image = arguments!!.getString("image", "")
            titleColor = arguments!!.getString("titleColor", "#535966")
            url = arguments!!.getString("url", "")
            floatView = arguments!!.getParcelable("float")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindFloatView(floatView: FloatView?) {
        val floatImage = view?.findViewById<DragFloatImageView>(R.id.categoryFloatingImage)
            ?: return
        // Hidden first, so a blank image in a later bind removes a button shown earlier.
        floatImage.visibility = View.GONE
        // A null floatView makes the whole chain null, and isNullOrBlank treats that as blank.
        if (floatView?.image.isNullOrBlank()) return
        floatImage.visibility = View.VISIBLE
        floatImage.setOnClickListener {
            // 防止重复点击
            val now = System.currentTimeMillis()
            // The last click time is stored per view, and Checkable views always pass. Example:
            // clicks at 1000 ms and 1500 ms differ by 500, so the second is ignored and the stored
            // time stays 1000; a click at 1900 ms differs by 900 and navigates.
            if (now - ClickUtil.getLastClickTime(it) > 800L || it is Checkable) {
                ClickUtil.setLastClickTime(it, now)
                val fImage = it as DragFloatImageView
                // Records "channel_suspend_btn" with the statistics service, then opens
                // floatView's url.
                ARouter.getInstance().navigation(IStatistics::class.java).onPageEnd(fImage.context, "channel_suspend_btn")
                ARouter.getInstance().navigation(IRedirect::class.java).navigate(fImage.context, floatView?.url)
            }
        }
        Glide.with(floatImage.context)
            .load(floatView?.image)
            .placeholder(R.drawable.default_loading_product_image)
            .error(R.drawable.default_loading_product_image)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .dontAnimate()
            .into(floatImage)
    }

    private fun bindProducts(title: String?, products: List<CategoryProducts>?) {
        val productsLayout = view?.findViewById<View>(R.id.categoryProductsLayout)
            ?: return
        // The layout stays visible for any non-null list, even an empty one.
        productsLayout.visibility = View.GONE
        products?.let {
            productsLayout.visibility = View.VISIBLE
            // Clears without notifying, because addItems notifies once by default after appending.
            productsAdapter.clearItems(false)
            productsAdapter.addItems(products)
        }
        // The title is handled even when products is null, but this returns silently if the title
        // view is absent.
        val productsTitle = productsLayout.findViewById<View>(R.id.categoryProductsTitle)
            ?: return
        if (title.isNullOrBlank()) {
            productsTitle.visibility = View.GONE
        } else {
            productsTitle.visibility = View.VISIBLE
            productsTitle.findViewById<TextView>(R.id.categoryTitle).text = title
        }
    }

    private fun bindBanner(banner: List<CategoryImage>?) {
        val ultraViewPager = view?.findViewById<UltraViewPager>(R.id.ultraViewPager)
            ?: return
        if(banner.isNullOrEmpty()){
            ultraViewPager.visibility=View.GONE
            return
        }
        ultraViewPager.visibility=View.VISIBLE
        bannerAdapter.setImages(banner)
        // The first argument is true only for two or more images, e.g. one banner gives false.
        UltraViewPagerHelper.setup(banner.size > 1, ultraViewPager)
    }

    private fun bindCategories(categories: List<Category>?) {
        val gridView = view?.findViewById<ScrollContainerGridView>(R.id.categoryList) ?: return
        gridView.visibility = View.GONE
        if (categories.isNullOrEmpty()) {
            return
        }
        gridView.visibility = View.VISIBLE
        // The grid always receives items with the image flag turned off.
        categoryAdapter.setHasImage(false)
        categoryAdapter.setItems(categories)
    }

    private fun bindBrands(brands: List<CategoryBrand>?) {
        val brandLayout = view?.findViewById<View>(R.id.categoryBrandLayout) ?: return
        brandLayout.visibility = View.GONE
        if (brands.isNullOrEmpty()) return
        brandLayout.visibility = View.VISIBLE
        // The old brands are cleared with false, then the new brands are appended.
        brandAdapter.clearBrands(false)
        brandAdapter.addBrands(brands)
    }

    override fun onCategoriesLoaded(data: Categories?) {
        // Runs on every delivery, null included; finishLoadingData below runs only for non-null
        // data.
        showNetworkError()
        view?.findViewById<SmartRefreshLayout>(R.id.categoryRefreshLayout)?.finishRefresh()
        // On null the refresh is already stopped and the sections keep their previous content.
        if (data == null) return
        finishLoadingData()
        bindBanner(data.banner)
        bindCategories(data.categories)
        bindProducts(data.title, data.products)
        bindBrands(data.brands)
        // The floating button comes from the arguments, not from the loaded data.
        bindFloatView(floatView)
    }

    fun stopRefreshing() {
        view?.findViewById<SmartRefreshLayout>(R.id.categoryRefreshLayout)?.finishRefresh()
    }

    override fun onResume() {
        super.onResume()
        hideActionBar()
    }


    override fun getPresenter(): BasePresenter<CategoryFragment, CategoryDataLoader> {
        return presenter
    }

    override fun attachView() {
        super.attachView()
        view?.findViewById<SmartRefreshLayout>(R.id.categoryRefreshLayout)?.setStartListener(object : StartListener {
            override fun onLayoutStart(refreshLayout: RefreshContent) {
                when {
                    // The refresh gesture re-registers the callback only while the presenter is
                    // not ready; otherwise the spinner stops at once without a new request.
                    !presenter.isReady() -> presenter.setCallback(this@CategoryFragment)
                    else -> view?.findViewById<SmartRefreshLayout>(R.id.categoryRefreshLayout)?.finishRefresh()
                }
            }
        })
        view?.findViewById<ListenableScrollView>(R.id.categoryScrollView)?.apply {
            setOnScrollStateChangedListener {
                // Scroll states are compared with RecyclerView's idle constant: the floating image
                // shows when idle and hides while scrolling.
                when (it) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        view?.findViewById<DragFloatImageView>(R.id.categoryFloatingImage)?.show()
                    }
                    else -> {
                        view?.findViewById<DragFloatImageView>(R.id.categoryFloatingImage)?.hide()
                    }
                }
            }
        }

        // activity!! and context!! throw if the fragment is not attached. Every adapter must be
        // created here before any bind method runs.
        categoryAdapter = FixedAdapter(activity!!)
        view?.findViewById<ScrollContainerGridView>(R.id.categoryList)?.apply {
            adapter = categoryAdapter
        }

        bannerAdapter = BannerAdapter(context!!)
        view?.findViewById<UltraViewPager>(R.id.ultraViewPager)?.apply {
            adapter = bannerAdapter
        }

        productsAdapter = ProductsAdapter(activity!!)
        view?.findViewById<View>(R.id.categoryProductsLayout)?.apply {
            findViewById<RecyclerView>(R.id.categoryProductsList)?.apply {
                // Nested scrolling is off, so the list moves with the outer categoryScrollView.
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(context)
                adapter = productsAdapter
            }
        }

        brandAdapter = BrandAdapter(activity!!)
        view?.findViewById<View>(R.id.categoryBrandLayout)?.apply {
            findViewById<RecyclerView>(R.id.categoryBrandsList)?.apply {
                isNestedScrollingEnabled = false
                // Brands are laid out in three columns.
                layoutManager = GridLayoutManager(context, 3)
                adapter = brandAdapter
            }
        }

        // This runs only after every adapter exists, because the bind methods called from
        // onCategoriesLoaded read those lateinit adapters.
        presenter.setCallback(this)
    }

    override fun resumeView() {
        super.resumeView()
        // Sends the argument colors on every resume, so the shared header follows whichever
        // channel is showing. This needs the arguments read in onCreate.
        EventBus.getDefault().post(HeaderColorEvent(type, color, image, titleColor))
        EventBus.getDefault().post(FloatPair(0f, 1f))
    }
}
