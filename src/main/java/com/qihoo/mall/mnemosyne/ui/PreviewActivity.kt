/*
 * Shows loaded media in a swipeable pager where the user can check or uncheck each item, with an
 * optional horizontal strip of the current selection, and returns that selection as a result.
 * onInit restores the selection from the intent or from saved state, then starts the loader.
 * onPageReady builds the views, and onCursorLoaded fills the pager and, only on the first
 * non-empty load, jumps to the item passed in EXTRA_ITEM. Check clicks and strip removals both
 * change mSelectedCollection, then refresh the sure button, the strip and the check view.
 */
package com.qihoo.mall.mnemosyne.ui

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.qihoo.frame.presenter.BasePresenter
import com.qihoo.mall.common.CommonActivity
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.callback.Callback2
import com.qihoo.mall.mnemosyne.entity.Album
import com.qihoo.mall.mnemosyne.entity.Item
import com.qihoo.mall.mnemosyne.entity.RejectReason
import com.qihoo.mall.mnemosyne.entity.SelectedItem
import com.qihoo.mall.mnemosyne.entity.SelectionSpec
import com.qihoo.mall.mnemosyne.model.MediaLoader
import com.qihoo.mall.mnemosyne.model.SelectedItemCollection
import com.qihoo.mall.mnemosyne.ui.adapter.PreviewPagerAdapter
import com.qihoo.mall.mnemosyne.ui.adapter.SelectedPreviewAdapter
import com.qihoo.mall.mnemosyne.ui.widget.CheckView
import kotlinx.android.synthetic.main.mnemosyne_preview_activity.*

class PreviewActivity : CommonActivity(), View.OnClickListener, ViewPager.OnPageChangeListener, Callback2, MediaLoader.Callbacks,
        SelectedPreviewAdapter.OnSelectionChangedListener {

    // EXTRA_DEFAULT_BUNDLE carries the starting selection, EXTRA_ITEM the item to open on and
    // EXTRA_ALBUM the album to load, while the two result keys come back through setResultData.
    companion object {
        const val EXTRA_DEFAULT_BUNDLE = "extra_default_bundle"
        const val EXTRA_RESULT_BUNDLE = "extra_result_bundle"
        const val EXTRA_RESULT_APPLY = "extra_result_apply"
        const val EXTRA_ITEM = "extra_item"
        const val EXTRA_ALBUM = "extra_album"
    }

    // Set after the first non-empty cursor positions the pager, so later loads append items
    // without jumping back to EXTRA_ITEM.
    private var initialLoadDone = false
    // The user's show/hide choice for the strip, flipped in onComplete, which counts only while
    // selectionEnabled is true.
    private var selectedListVisible = false
    private var selectionEnabled = false

    private lateinit var mSpec: SelectionSpec
    private lateinit var mAdapter: PreviewPagerAdapter
    private lateinit var mSelectAdapter: SelectedPreviewAdapter
    // Stays -1 until onCursorLoaded positions the pager, and onPageSelected ignores pages while it
    // is -1.
    private var currentPosition = -1
    private val mLoader = MediaLoader()
    private val mSelectedCollection = SelectedItemCollection(this)


    override fun onInit(savedInstanceState: Bundle?) {
        super.onInit(savedInstanceState)
        setTheme(R.style.mnemosyne_common)
        // Ends with RESULT_CANCELED before mSpec is assigned or anything is loaded.
        if (!SelectionSpec.getInstance().selectable) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        mSpec = SelectionSpec.getInstance()
        if (mSpec.hasFixedOrientation()) {
            requestedOrientation = mSpec.orientation
        }
        selectionEnabled = mSpec.showSelectedList
        // A fresh start takes the caller's selection, while recreation takes the bundle written in
        // onSaveInstanceState, so toggles survive a configuration change.
        if (savedInstanceState == null) {
            mSelectedCollection.restore(intent.getBundleExtra(EXTRA_DEFAULT_BUNDLE))
        } else {
            mSelectedCollection.restore(savedInstanceState)
        }
        // The loader reports back through onCursorLoaded and onLoaderReset on this activity.
        mLoader.initLoader(this, this)
        val album = intent.getParcelableExtra<Album>(EXTRA_ALBUM)
        mLoader.load(album)
    }


    override fun createPresenter(): BasePresenter<*, *>? = null

    override fun getLayoutResId() = R.layout.mnemosyne_preview_activity

    override fun onPageReady() {
        super.onPageReady()
        initViews()
    }

    fun onRetry() {
    }

    private fun initViews() {
        setActionBarTitle("图片预览")
        setActionBarIconRes(R.drawable.action_bar_back)
        tvSure.setOnClickListener(this)
        pager.addOnPageChangeListener(this)
        // The pager starts empty, and items arrive later through onCursorLoaded.
        mAdapter = PreviewPagerAdapter(supportFragmentManager, null)
        pager.adapter = mAdapter
        mSelectAdapter = SelectedPreviewAdapter(this)
        mSelectAdapter.setOnSelectionChangedListener(this)
        rvSelected.adapter = mSelectAdapter
        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.HORIZONTAL
        rvSelected.layoutManager = lm
        // When the strip is enabled, the also block sets selectedListVisible to true as well, so
        // the strip starts shown.
        rvSelected.visibility = if (selectionEnabled) View.VISIBLE.also { selectedListVisible = true } else View.GONE
        updateSureButton()
        checkView.setCountable(mSpec.countable)
        // Sets the check state for the item the preview opens on, since onPageSelected skips that
        // first position.
        val selectedItem = intent.getParcelableExtra<SelectedItem>(EXTRA_ITEM)
        selectedItem?.apply {
            if (mSpec.countable) {
                checkView.checkedNum = mSelectedCollection.checkedNumOf(this)
            } else {
                checkView.isChecked = mSelectedCollection.isSelected(this)
            }
        }
        checkView.setOnClickListener {
            val item = mAdapter.getMediaItem(pager.currentItem)
            // Selection identity is the uri, so lookups build a SelectedItem from it and the type.
            val srcItem = SelectedItem(item.uri(), item.mimeType)
            if (mSelectedCollection.isSelected(srcItem)) {
                mSelectedCollection.remove(srcItem)
                if (mSpec.countable) {
                    checkView.checkedNum = CheckView.UNCHECKED
                } else {
                    checkView.isChecked = false
                }
            } else if (tryAddItem(item)) {
                mSelectedCollection.add(srcItem)
                if (mSpec.countable) {
                    checkView.checkedNum = mSelectedCollection.checkedNumOf(srcItem)
                } else {
                    checkView.isChecked = true
                }
            }
            updateSureButton()
            updateSelectedList()
            mSpec.listCallback?.onResult(mSelectedCollection.getSelectedUris(), mSelectedCollection.getSelectedPaths())
        }
    }

    // With nothing selected the button is enabled only if allowEmptyResult is set. In
    // single-selection mode with one item it keeps the default label. Otherwise it shows a count,
    // so 3 selected with maxSelectable 9 gives "3/9".
    private fun updateSureButton() {
        val num = mSelectedCollection.count()
        if (num == 0) {
            tvSure.setText(R.string.mnemosyne_button_sure_default)
            tvSure.isEnabled = mSpec.allowEmptyResult
        } else if (num == 1 && mSpec.singleSelectionModeEnabled()) {
            tvSure.setText(R.string.mnemosyne_button_sure_default)
            tvSure.isEnabled = true
        } else {
            tvSure.isEnabled = true
            tvSure.text = getString(R.string.mnemosyne_button_sure, "$num/${mSpec.maxSelectable}")
        }
    }

    private fun updateSelectedList() {
        // Each refresh leaves edit mode on the strip.
        mSelectAdapter.setEditMode(false)
        // The strip appears only when it is enabled, non-empty and not hidden by the user, and its
        // data is reset each time.
        if (selectionEnabled && !mSelectedCollection.getSelectedItems().isNullOrEmpty()) {
            rvSelected.visibility = if (selectedListVisible) View.VISIBLE else View.GONE
            mSelectAdapter.setData(mSelectedCollection.getSelectedItems(), true)
        } else {
            rvSelected.visibility = View.GONE
        }
    }

    // Back still returns RESULT_OK with the whole selection but with apply false, so the caller
    // can tell a plain exit from a confirmation.
    override fun onBackPressed() {
        setResultData(false)
        finish()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tvSure) {
            setResultData(true)
            finish()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        val adapter = pager.adapter as PreviewPagerAdapter
        // Skips the first call and reselection of the same page, and refreshes the check view only
        // for a real page change.
        if (currentPosition != -1 && currentPosition != position) {
            val item = adapter.getMediaItem(position)
            if (mSpec.countable) {
                val checkedNum = mSelectedCollection.checkedNumOf(SelectedItem(item.uri(), item.mimeType))
                checkView.checkedNum = checkedNum
                if (checkedNum > 0) {
                    checkView.isEnabled = true
                } else {
                    // Once the maximum is reached, unselected items are disabled so no more can be
                    // added, while selected ones stay enabled so they can be removed.
                    checkView.isEnabled = !mSelectedCollection.maxSelectableReached()
                }
            } else {
                val checked = mSelectedCollection.isSelected(SelectedItem(item.uri(), item.mimeType))
                checkView.isChecked = checked
                if (checked) {
                    checkView.isEnabled = true
                } else {
                    checkView.isEnabled = !mSelectedCollection.maxSelectableReached()
                }
            }
        }
        currentPosition = position
    }

    // Runs when an item is removed from the strip. After the refresh it recomputes the check state
    // of the page being shown, because the removed item may be that page.
    override fun onSelectionChanged(item: SelectedItem, remove: Int) {
        mSelectedCollection.remove(item)
        updateSureButton()
        updateSelectedList()
        val current = mAdapter.getMediaItem(pager.currentItem)
        val currentItem = SelectedItem(current.uri(), current.mimeType)
        if (mSpec.countable) {
            checkView.checkedNum = mSelectedCollection.checkedNumOf(currentItem)
        } else {
            checkView.isChecked = mSelectedCollection.isSelected(currentItem)
        }
    }

    // Shows the reason when the item can't be selected; true if it can be added
    private fun tryAddItem(item: Item): Boolean {
        // checkAcceptable gives null when the item can be added, otherwise a reason, and
        // RejectReason.show is handed the value in both cases.
        val incapable = mSelectedCollection.checkAcceptable(item)
        RejectReason.show(this, incapable)
        return incapable == null
    }

    override fun onBack() {
        setResultData(false)
        finish()
    }

    // Toggles the selected list when it is enabled
    override fun onComplete() {
        if (selectionEnabled) {
            selectedListVisible = !selectedListVisible
            // Changes only the strip's visibility, not its data, which updateSelectedList keeps
            // current.
            rvSelected?.visibility = if (selectedListVisible) View.VISIBLE else View.GONE
        }
    }

    override fun onCursorLoaded(cursor: Cursor?) {
        val items = arrayListOf<Item>()
        // Each remaining cursor row becomes one Item, and a null cursor gives no items.
        cursor?.apply {
            while (this.moveToNext()) {
                val item = Item.valueOf(cursor)
                items.add(item)
            }
        }
        // An empty load changes nothing and leaves initialLoadDone false, so a later non-empty
        // load still positions the pager.
        if (items.isEmpty()) {
            return
        }
        mAdapter.addAll(items)
        mAdapter.notifyDataSetChanged()
        updateSelectedList()
        if (!initialLoadDone) {
            initialLoadDone = true
            // Matches by uri and falls back to 0 when nothing matches. For example, a match at
            // index 4 calls setCurrentItem(4, false), which jumps without animation. Any
            // onPageSelected it fires still sees currentPosition as -1, so the check state from
            // initViews is kept.
            val selected = intent.getParcelableExtra<SelectedItem>(EXTRA_ITEM)
            items.let {
                var position = 0
                for (i in 0 until it.size) {
                    if (it[i].uri() == selected?.uri()) {
                        position = i
                        break
                    }
                }
                pager.setCurrentItem(position, false)
                currentPosition = position
            }
        }

    }

    override fun onLoaderReset() {
        mLoader.reset()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The selection is written before super so that onInit can restore it from
        // savedInstanceState.
        mSelectedCollection.save(outState)
        super.onSaveInstanceState(outState)
    }

    private fun setResultData(apply: Boolean) {
        val intent = Intent()
        // Every result carries the full current selection, and only the apply flag separates the
        // sure button from back.
        intent.putExtra(EXTRA_RESULT_BUNDLE, mSelectedCollection.toBundle())
        intent.putExtra(EXTRA_RESULT_APPLY, apply)
        setResult(Activity.RESULT_OK, intent)
    }

    // Keeps selectedListVisible and the strip's visibility in step, whichever way it is called.
    private fun setSelectedListVisible(show: Boolean) {
        if (show) {
            selectedListVisible = true
            rvSelected.visibility = View.VISIBLE
        } else {
            selectedListVisible = false
            rvSelected.visibility = View.GONE
        }
    }
}
