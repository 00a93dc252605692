/*
 * Activity that hosts a single CommonFragment in R.id.fragmentContainer. After the base initPage
 * builds the shell, it hides its own action bar and ends its loading state, so the fragment
 * provides the visible page. It adds a new fragment only when the container is empty and reuses a
 * restored one otherwise. Back presses are handed to the fragment.
 */
package com.qihoo.mall.common

import android.view.View
import com.qihoo.frame.presenter.BasePresenter

abstract class CommonFragmentActivity: CommonActivity() {
    private var contentFragment: CommonFragment? = null

    override fun createPresenter(): BasePresenter<*, *>? {
        return null
    }

    abstract fun createFragment(): CommonFragment

    override fun initPage() {
        super.initPage()

        // The base initPage left the shell in its loading state, and finishLoadingData clears it
        // so the fragment can be seen.
        hideActionBar()
        finishLoadingData()

        val existing = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        // Only adds a fragment when the container is empty. After recreation the restored fragment
        // is kept and used as contentFragment.
        if (existing == null) {
            contentFragment = createFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, contentFragment!!)
                .commit()
        } else {
            // If the restored fragment is not a CommonFragment, contentFragment becomes null and
            // onBack then does nothing.
            contentFragment = existing as? CommonFragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.common_fragment_activity
    }

    override fun onPageReady() {

    }

    override fun onBack() {
        // CommonFragment's default onBack finishes the host activity, so back behaves as before
        // unless the fragment overrides it.
        contentFragment?.onBack()
    }

    /**
     * Kept separately from the parent's private cache, and likewise never cleared.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
