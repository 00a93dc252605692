/*
 * Shows one album's media in a grid. onViewCreated starts MediaLoader for the album argument,
 * onCursorLoaded copies each cursor row into items, and MediaAdapter binds them. The picks are not
 * held here: every read and change goes through the SelectedItemCollection the host activity
 * provides by implementing Callbacks. A tap either toggles a pick or, when the spec shows
 * previews, goes to the host's Preview callback, and each accepted change is reported through
 * Selection.
 */
package com.qihoo.mall.mnemosyne.ui

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.entity.Album
import com.qihoo.mall.mnemosyne.entity.Item
import com.qihoo.mall.mnemosyne.entity.RejectReason
import com.qihoo.mall.mnemosyne.entity.SelectedItem
import com.qihoo.mall.mnemosyne.entity.SelectionSpec
import com.qihoo.mall.mnemosyne.model.MediaLoader
import com.qihoo.mall.mnemosyne.model.SelectedItemCollection
import com.qihoo.mall.mnemosyne.ui.adapter.SelectionCallbacks
import com.qihoo.mall.mnemosyne.ui.widget.CheckView
import com.qihoo.mall.mnemosyne.ui.widget.GridSpacingItemDecoration

/**
 * The grid of an album's images, after a capture cell in the all-images album when capture is on.
 * Its host keeps the picks ([Callbacks]) and hears of taps ([SelectionCallbacks]).
 */
class AlbumMediaFragment : Fragment(), MediaLoader.Callbacks {
    private val loader = MediaLoader()
    /**
     * The adapter's data, rebuilt in full from each loaded cursor.
     */
    private val items = ArrayList<Item>()
    private val adapter = MediaAdapter()
    private lateinit var album: Album
    private lateinit var spec: SelectionSpec

    interface Callbacks {
        fun getSelectedCollection(): SelectedItemCollection
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        spec = SelectionSpec.getInstance()
        // The album must come from newInstance; a fragment created without it fails here.
        album = requireArguments().getParcelable(EXTRA_ALBUM)!!
        return RecyclerView(inflater.context).apply {
            id = R.id.rvMedia
            layoutManager = GridLayoutManager(context, spec.spanCount)
            addItemDecoration(GridSpacingItemDecoration(spec.spanCount, resources.getDimensionPixelSize(R.dimen.mnemosyne_spacing), false))
            adapter = this@AlbumMediaFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loader.initLoader(requireActivity(), this)
        loader.load(album)
    }

    /** Shows the picks again after they changed elsewhere (the preview). */
    fun reload() {
        adapter.notifyDataSetChanged()
    }

    override fun onCursorLoaded(cursor: Cursor?) {
        items.clear()
        // The cursor is rewound before reading because it may not be at its start. A null cursor
        // leaves items empty, and the grid is still redrawn.
        cursor?.moveToPosition(-1)
        while (cursor?.moveToNext() == true) {
            items.add(Item.valueOf(cursor))
        }
        adapter.notifyDataSetChanged()
    }

    override fun onLoaderReset() {
        loader.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The host is asked to reset the selection only when it is finishing, not when the
        // fragment is destroyed for any other reason.
        if (requireActivity().isFinishing) {
            (activity as? SelectionCallbacks.Sure)?.resetSelection()
        }
    }

    /**
     * Recomputed on each read: the capture cell appears only for the all-images album with capture
     * on, and then every image moves down one position.
     */
    private val capture get() = album.isAll() && spec.captureEnabled

    /**
     * A cast, so a host that does not implement Callbacks throws ClassCastException on first use.
     */
    private val selection get() = (requireActivity() as Callbacks).getSelectedCollection()

    private fun toggle(item: Item) {
        val selected = SelectedItem(item.uri(), item.mimeType)
        if (selection.isSelected(selected)) {
            selection.remove(selected)
        } else {
            val reason = selection.checkAcceptable(item)
            // The reason goes to RejectReason.show before the null check; a non-null reason ends
            // the toggle with nothing added, redrawn or reported.
            RejectReason.show(requireContext(), reason)
            if (reason != null) return
            selection.add(selected)
        }
        // The whole grid is redrawn because a removal renumbers every later pick, and reaching the
        // limit disables the other check marks.
        adapter.notifyDataSetChanged()
        (activity as? SelectionCallbacks.Selection)?.onSelectionChanged()
    }

    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * With capture on, 20 images give 21 cells.
         */
        override fun getItemCount() = items.size + if (capture) 1 else 0

        override fun getItemViewType(position: Int) = if (capture && position == 0) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 1) R.layout.mnemosyne_capture_item else R.layout.mnemosyne_media_item
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView
            if (getItemViewType(position) == 1) {
                view.setOnClickListener { (activity as? SelectionCallbacks.Sure)?.requestCameraPermission() }
                return
            }
            // With the capture cell, position 5 maps to items[4]; without it, to items[5].
            val item = items[position - if (capture) 1 else 0]
            spec.imageEngine.loadThumbnail(
                view.context, R.drawable.mnemosyne_placeholder, R.drawable.mnemosyne_placeholder,
                view.findViewById<ImageView>(R.id.ivThumbnail), item.uri()
            )
            val check = view.findViewById<CheckView>(R.id.checkView)
            val selected = SelectedItem(item.uri(), item.mimeType)
            check.setCountable(spec.countable)
            // Countable specs show the pick number from checkedNumOf; others show only a checked
            // state.
            if (spec.countable) check.checkedNum = selection.checkedNumOf(selected) else check.isChecked = selection.isSelected(selected)
            // Once the limit is reached, only media already picked stay enabled, so they can still
            // be unpicked.
            check.isEnabled = selection.isSelected(selected) || !selection.maxSelectableReached()
            check.setOnClickListener { toggle(item) }
            view.setOnClickListener {
                // adapterPosition counts the capture cell, so it can be one more than the item's
                // index in items.
                if (spec.showPreview) (activity as? SelectionCallbacks.Preview)?.onMediaClick(album, item, holder.adapterPosition)
                else toggle(item)
            }
        }
    }

    companion object {
        private const val EXTRA_ALBUM = "extra_album"

        @JvmStatic
        fun newInstance(album: Album) = AlbumMediaFragment().apply {
            arguments = Bundle().apply { putParcelable(EXTRA_ALBUM, album) }
        }
    }
}
