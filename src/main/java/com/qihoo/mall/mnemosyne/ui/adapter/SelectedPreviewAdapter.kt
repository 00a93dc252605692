/*
 * Shows the picked media as thumbnails in list order; setData replaces the whole list. A long
 * press on any cell turns on edit mode for every cell and redraws them, so each shows its remove
 * mark. In edit mode a tap hands the medium and its adapter position to the listener, which has to
 * change the picks and pass the new data back.
 */
package com.qihoo.mall.mnemosyne.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.entity.SelectedItem
import com.qihoo.mall.mnemosyne.entity.SelectionSpec

/**
 * The strip of picked media under the preview. A long press starts edit mode, where a tap takes the
 * medium out of the picks.
 */
class SelectedPreviewAdapter(private val context: Context) : RecyclerView.Adapter<SelectedPreviewAdapter.Holder>() {
    private val items = ArrayList<SelectedItem>()
    /**
     * Shared by all cells. Once a long press sets it, it stays on until setEditMode(false), and
     * setEditMode itself redraws nothing.
     */
    private var editMode = false
    private var listener: OnSelectionChangedListener? = null

    interface OnSelectionChangedListener {
        fun onSelectionChanged(item: SelectedItem, remove: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        this.listener = listener
    }

    fun setData(data: List<SelectedItem>, notify: Boolean) {
        items.clear()
        items.addAll(data)
        // When notify is false, the new list is stored but nothing is redrawn until the caller
        // notifies.
        if (notify) notifyDataSetChanged()
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.mnemosyne_selected_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val image = holder.itemView.findViewById<ImageView>(R.id.ivThumbnail)
        SelectionSpec.getInstance().imageEngine.loadThumbnail(
            context, R.drawable.mnemosyne_placeholder, R.drawable.mnemosyne_placeholder, image, item.uri()
        )
        holder.itemView.findViewById<View>(R.id.tvRemove).visibility = if (editMode) View.VISIBLE else View.GONE
        holder.itemView.setOnLongClickListener {
            editMode = true
            notifyDataSetChanged()
            true
        }
        holder.itemView.setOnClickListener {
            // Outside edit mode a tap does nothing. The position is read when the tap happens, so
            // it follows any later moves of the cell.
            if (editMode) listener?.onSelectionChanged(item, holder.adapterPosition)
        }
    }
}
