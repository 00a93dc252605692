/*
 * Shows album choices from a CursorAdapter in a modal ListPopupWindow anchored to a view, and puts
 * the chosen album's display name into a TextView. The text view opens the popup by click or drag.
 * A click on a popup row or a call to selectPosition goes through updateSelection, which dismisses
 * the popup, reads the album at that cursor row and reveals the text view on first use. setAdapter
 * and setSelectedView must be called before the popup is opened or a position is selected, because
 * both fields are lateinit.
 */
package com.qihoo.mall.mnemosyne.ui.widget

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.CursorAdapter
import android.widget.ListPopupWindow
import android.widget.TextView
import com.qihoo.mall.mnemosyne.R
import com.qihoo.mall.mnemosyne.entity.Album
import com.qihoo.mall.mnemosyne.util.BuildVersions

/**
 * 下拉视图
 */
class AlbumDropdown(context: Context) {

    private val popupWindow: ListPopupWindow

    /**
     * Hidden by setSelectedView until the first selection shows it.
     */
    private lateinit var selectedView: TextView

    private var itemSelectedListener: AdapterView.OnItemSelectedListener? = null

    private lateinit var adapter: CursorAdapter

    fun setAnchorView(anchorView: View) {
        popupWindow.anchorView = anchorView
        // Keeps the same density-scaled offset as set in init.
        popupWindow.verticalOffset = (-48 * anchorView.resources.displayMetrics.density).toInt()
    }

    fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener) {
        itemSelectedListener = listener
    }

    fun setAdapter(adapter: CursorAdapter) {
        popupWindow.setAdapter(adapter)
        this.adapter = adapter
    }

    fun setSelectedView(selectedView: TextView) {
        this.selectedView = selectedView.apply {
            visibility = View.GONE
            setOnClickListener(DropdownOnClickListener())
            setOnTouchListener(popupWindow.createDragToOpenListener(this))
        }
    }

    /**
     * Moves the popup's selection and updates the label; only the popup click path also reports to
     * itemSelectedListener.
     */
    fun selectPosition(context: Context, position: Int) {
        popupWindow.setSelection(position)
        updateSelection(context, position)
    }

    private inner class DropdownOnClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // Sizes the popup to at most six rows of spacing_70 height: 10 albums give six rows'
            // height, 3 albums give three.
            val height = view.resources.getDimensionPixelSize(R.dimen.spacing_70)
            popupWindow.height =
                    if (adapter.count > 6) 6 * height else adapter.count * height

            popupWindow.show()
        }
    }

    private inner class DropdownOnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val context = parent.context
            updateSelection(context, position)

            itemSelectedListener?.onItemSelected(parent, view, position, id)
        }
    }

    private fun updateSelection(context: Context, position: Int) {
        popupWindow.dismiss()

        val cursor = adapter.cursor
        cursor.moveToPosition(position)
        val albumName =
                Album.valueOf(cursor).getDisplayName(context)

        // The first selection fades the label in on ICS or later, setting the text inside the
        // animation block and returning early; on older versions the label is just made visible.
        if (selectedView.visibility != View.VISIBLE) {
            if (BuildVersions.INSTANCE.isIcsOrLater) {
                selectedView.apply {
                    alpha = 0f
                    visibility = View.VISIBLE
                    text = albumName
                    animate().alpha(1f).setDuration(
                            context.resources.getInteger(
                                    android.R.integer.config_longAnimTime
                            )
                                    .toLong()
                    ).start()
                }
                return
            } else {
                selectedView.visibility = View.VISIBLE
            }
        }
        selectedView.text = albumName
    }

    init {
        popupWindow = ListPopupWindow(
                context, null, R.attr.mnemosyne_listPopupWindowStyle)
        popupWindow.isModal = true
        val resources = context.resources
        val density = resources.displayMetrics.density
        popupWindow.setContentWidth((216 * density).toInt())
        popupWindow.horizontalOffset = (16 * density).toInt()
        // The negative offset moves the popup up by 48dp; at density 2 that is -96 px.
        popupWindow.verticalOffset = (-48 * density).toInt()
        popupWindow.setOnItemClickListener(DropdownOnItemClickListener())
    }
}
