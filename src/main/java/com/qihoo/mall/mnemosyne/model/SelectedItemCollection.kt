/*
 * Holds the picked media as an insertion-ordered set, so each medium appears at most once and its
 * position gives its pick number. A collection type travels with the set. save writes both under
 * the companion keys and restore reads them back, so a toBundle result can be handed to restore on
 * another screen. Picks are checked with checkAcceptable before add. The getters return new lists
 * built from the set, not the set itself.
 */
package com.qihoo.mall.mnemosyne.model

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.entity.Item
import com.qihoo.mall.mnemosyne.entity.RejectReason
import com.qihoo.mall.mnemosyne.entity.SelectedItem
import com.qihoo.mall.mnemosyne.entity.SelectionSpec
import com.qihoo.mall.mnemosyne.internal.utils.MediaPathUtils
import com.qihoo.mall.mnemosyne.ui.widget.CheckView

/**
 * The media picked on a screen, in the order they were picked, with their state in a Bundle.
 */
class SelectedItemCollection(private val context: Context) {
    /**
     * LinkedHashSet keeps pick order and drops duplicates by SelectedItem equality; add returns
     * false for a medium already present.
     */
    private val items = LinkedHashSet<SelectedItem>()
    private var collectionType = COLLECTION_UNDEFINED

    fun restore(bundle: Bundle?) {
        items.clear()
        // A null bundle leaves the collection empty while collectionType keeps its previous value.
        bundle ?: return
        bundle.getParcelableArrayList<SelectedItem>(STATE_SELECTION)?.let { items.addAll(it) }
        collectionType = bundle.getInt(STATE_COLLECTION_TYPE, COLLECTION_UNDEFINED)
    }

    fun setDefaultSelection(selection: List<SelectedItem>) {
        // Adds to what is already there without clearing; media already present are not added
        // twice.
        items.addAll(selection)
    }

    fun save(outState: Bundle) {
        outState.putParcelableArrayList(STATE_SELECTION, ArrayList(items))
        outState.putInt(STATE_COLLECTION_TYPE, collectionType)
    }

    fun toBundle() = Bundle().also { save(it) }

    fun overwrite(selection: List<SelectedItem>?, type: Int) {
        items.clear()
        selection?.let { items.addAll(it) }
        collectionType = type
    }

    fun add(item: SelectedItem): Boolean {
        // Every add marks the collection as images, even when the item was already present and
        // nothing is added.
        collectionType = COLLECTION_IMAGE
        return items.add(item)
    }

    fun remove(item: SelectedItem) = items.remove(item)

    fun isSelected(item: SelectedItem) = items.contains(item)

    /** 1 for the first picked, 2 for the next...; [CheckView.UNCHECKED] for one not picked. */
    fun checkedNumOf(item: SelectedItem): Int {
        val index = items.indexOf(item)
        // indexOf walks the set in pick order; a medium at index 2 reads 3.
        return if (index == -1) CheckView.UNCHECKED else index + 1
    }

    fun count() = items.size

    fun maxSelectableReached() = items.size >= SelectionSpec.getInstance().maxSelectable

    /** Null when the item can be added; otherwise why not. */
    fun checkAcceptable(item: Item): RejectReason? {
        if (maxSelectableReached()) {
            val max = SelectionSpec.getInstance().maxSelectable
            return RejectReason(context.getString(R.string.mnemosyne_error_over_count, max))
        }
        // The spec's mime types are compared by their string form with the item's mimeType. The
        // count limit is checked first, so a full collection reports the count reason even for an
        // unsupported type.
        if (SelectionSpec.getInstance().mimeTypeSet.none { it.toString() == item.mimeType }) {
            return RejectReason(context.getString(R.string.mnemosyne_error_file_type))
        }
        return null
    }

    fun getSelectedItems(): List<SelectedItem> = ArrayList(items)

    fun getSelectedUris(): List<Uri> = items.mapTo(ArrayList()) { it.uri() }

    fun getSelectedPaths(): List<String> = items.mapTo(ArrayList()) { MediaPathUtils.getPath(context, it.uri()) }

    companion object {
        const val STATE_SELECTION = "state_selection"
        const val STATE_COLLECTION_TYPE = "state_collection_type"
        const val COLLECTION_UNDEFINED = 0
        const val COLLECTION_IMAGE = 1
    }
}
