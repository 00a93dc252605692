/*
 * Shows a category's detail as a vertical RecyclerView list built from data delivered through
 * Callback2. onCreate reads type and id from the arguments, attachView sets up the layout manager
 * and adapter, and initialize asks the presenter to refresh. onDetailLoaded then rebuilds the
 * adapter's items. View lookups go through a per-view cache that onDestroyView empties.
 */
package com.qihoo.mall.category.detail

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.category.R
import com.qihoo.mall.common.CommonFragment

class CategoryDetailFragment : CommonFragment(), CategoryDetailLoader.Callback2 {

  private lateinit var adapter: CategoryDetailAdapter

  private val presenter = CategoryDetailPresenter(this, this)

  lateinit var categoryType: String
  lateinit var categoryId: String

  /**
   * Null means the request failed, so only the network error is shown. Otherwise the items are
   * rebuilt so the spread banner comes first, then the secondary entries, then the brands. For
   * example, with showLevel 3 the children are appended, and the later insert at index 0 puts
   * spread above them.
   */
  override  fun onDetailLoaded(category: CategoryDetail?) {
    if (category == null) showNetworkError()
    category?.let {
      finishLoadingData()
      adapter.clearItems()
      // 第二级分类处理
      if (!it.secondary.isNullOrEmpty()) {
        if (it.showLevel == 2) { // showLevel 为2，有图片和链接的子分类合并为一项插入顶部
          val gridItems = mutableListOf<CategoryDetailItem>()
          it.secondary?.forEach { child ->
            if (child.image != null && child.url != null) {
              gridItems.add(CategoryDetailItem(child.name, child.image, child.url))
            }
          }
          if (gridItems.isNotEmpty()) {
            adapter.addItemAt(CategoryDetailItems(1, null, null, null, gridItems), 0)
          }
        } else if (it.showLevel == 3) { // showLevel 为3，子分类逐项展示
          it.secondary?.forEach {
            it.type = 2
          }
          adapter.addAllItems(it.secondary)
        }
      }
      // 宣传栏处理
      if (!it.spread.isNullOrEmpty()) {
        adapter.addItemAt(CategoryDetailItems(0, null, null, null, it.spread), 0)
      }

      // 品牌处理
      if (!it.brand.isNullOrEmpty()) {
        adapter.addItem(CategoryDetailItems(2, "推荐品牌", null, null, it.brand))
      }
      adapter.notifyDataSetChanged()
    }
  }

  override fun onVisible() {
    super.onVisible()
    hideActionBar()
  }

  fun onEmpty() {

  }

  override fun getPresenter(): BasePresenter<CategoryDetailFragment, CategoryDetailLoader> = presenter

  override fun attachView() {
    super.attachView()
    findViewCached<RecyclerView>(R.id.categoryDetailRecyclerView)?.apply {
      layoutManager = LinearLayoutManager(this@CategoryDetailFragment.context, LinearLayoutManager.VERTICAL, false)
    }
    // The fragment must be attached here, and adapter has to be assigned before onDetailLoaded
    // touches it.
    adapter = CategoryDetailAdapter(context!!)
    findViewCached<RecyclerView>(R.id.categoryDetailRecyclerView)?.apply {
      this.adapter = this@CategoryDetailFragment.adapter
    }
  }

  override fun getStatisticsPageName(): String? {
    return "category_detail_$categoryId"
  }

  override fun getLayoutResId(): Int = R.layout.category_detail_fragment_layout

  override fun initialize() {
    presenter.refresh()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With no arguments, both lateinit fields stay unset, and getStatisticsPageName would then
    // throw on categoryId.
    arguments?.let {
      categoryType = it.getString("type", "app_index_category")
      categoryId = it.getString("id", "")
    }
  }

  private val viewCache = hashMapOf<Int, View?>()

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  /**
   * A null lookup result is stored but looked up again on the next call. When there is no root
   * view, nothing is cached.
   */
  override fun <T : View> findViewCached(resId: Int): T? {
    var cached = viewCache[resId]
    if (cached == null) {
      val root = view ?: return null
      cached = root.findViewById(resId)
      viewCache[resId] = cached
    }
    return cached as T?
  }

  override fun clearViewCache() {
    viewCache.clear()
  }

}
