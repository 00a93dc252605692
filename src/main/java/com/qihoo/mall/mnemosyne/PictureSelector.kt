package com.qihoo.mall.mnemosyne

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.qihoo.mall.mnemosyne.entity.CaptureStrategy
import com.qihoo.mall.mnemosyne.entity.SelectedItem
import com.qihoo.mall.mnemosyne.entity.SelectionSpec
import com.qihoo.mall.mnemosyne.loader.ImageLoader
import com.qihoo.mall.mnemosyne.ui.SelectorActivity

/**
 * The photo picker's entry: `create(activity or fragment)` gives a builder of the picker's settings,
 * `forResult(code)` opens [SelectorActivity], and the caller reads the picked media from the result
 * with [obtainResult] and [obtainPaths].
 */
class PictureSelector private constructor(private val activity: Activity, private val fragment: Fragment?) {
    private val spec = SelectionSpec.getCleanInstance()

    fun mimeTypes(types: Set<MimeType>) = apply { spec.mimeTypeSet = types }

    fun showSingleMediaType(single: Boolean) = apply { spec.showSingleMediaType = single }

    fun countable(countable: Boolean) = apply { spec.countable = countable }

    fun maxSelectable(max: Int) = apply { spec.maxSelectable = max }

    fun capture(enabled: Boolean) = apply { spec.captureEnabled = enabled }

    fun captureStrategy(strategy: CaptureStrategy) = apply { spec.captureStrategy = strategy }

    fun imageEngine(engine: ImageLoader) = apply { spec.imageEngine = engine }

    fun selectedItems(items: List<SelectedItem>?) = apply { spec.defaultSelection = items ?: emptyList() }

    /** With a default selection, opens the preview at this one of it. */
    fun startPosition(position: Int) = apply { spec.initialPosition = position }

    fun previewMode(preview: Boolean) = apply { spec.showPreview = preview }

    fun forResult(requestCode: Int) {
        spec.selectable = true
        val intent = Intent(activity, SelectorActivity::class.java)
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity, null)

        @JvmStatic
        fun create(fragment: Fragment) = PictureSelector(fragment.requireActivity(), fragment)

        /** The picked media, in the order they were picked. */
        @JvmStatic
        fun obtainResult(data: Intent): List<SelectedItem> =
            data.getParcelableArrayListExtra<SelectedItem>(SelectorActivity.EXTRA_RESULT_SELECTED) ?: emptyList()

        /** The files of the picked media, in the same order. */
        @JvmStatic
        fun obtainPaths(data: Intent): List<String> =
            data.getStringArrayListExtra(SelectorActivity.EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
    }
}
