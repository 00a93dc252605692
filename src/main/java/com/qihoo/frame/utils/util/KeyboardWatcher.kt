/*
 * Detects the soft keyboard from changes in the window's visible height. The constructor adds a
 * global layout listener to the root view's tree. Each layout pass compares the visible-frame
 * height with previousHeight and calls the listener when the change is large. attach builds the
 * watcher and sets its listener; the view tree observer keeps the watcher reachable.
 */
package com.qihoo.frame.utils.util

import android.graphics.Rect
import android.view.View

/**
 * 监听软键盘变化
 */
class KeyboardWatcher(private val rootView: View) {

    /**
     * Zero means no layout has been measured yet. It is otherwise updated only when a change is
     * reported.
     */
    private var previousHeight = 0
    private var listener: OnSoftKeyBoardChangeListener? = null

    interface OnSoftKeyBoardChangeListener {
        fun onKeyboardShown(height: Int)
        fun onKeyboardHidden(height: Int)
    }

    /**
     * The first pass only records the baseline. Changes of 200 pixels or less are ignored and
     * leave the baseline unchanged, so small changes can add up unreported.
     */
    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val currentHeight = rect.height()
            println(currentHeight.toString() + "")
            if (previousHeight == 0) {
                previousHeight = currentHeight
                return@addOnGlobalLayoutListener
            }

            if (previousHeight == currentHeight) {
                return@addOnGlobalLayoutListener
            }
            // For example, going from 1800 to 1000 reports onKeyboardShown(800), and the baseline
            // becomes 1000. A return to 1800 then reports onKeyboardHidden(800).
            if (previousHeight - currentHeight > 200) {
                listener?.let {
                    it.onKeyboardShown(previousHeight - currentHeight)
                }
                previousHeight = currentHeight
                return@addOnGlobalLayoutListener
            }

            if (currentHeight - previousHeight > 200) {
                listener?.let {
                    it.onKeyboardHidden(currentHeight - previousHeight)
                }
                previousHeight = currentHeight
                return@addOnGlobalLayoutListener
            }
        }
    }

    companion object {
        /**
         * Does nothing for a null view. The listener is set after the observer is registered, so a
         * layout pass in between reports nothing.
         */
        fun attach(rootView: View?, onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener) {
            if (rootView == null) {
                return
            }
            KeyboardWatcher(rootView).let {
                it.listener = onSoftKeyBoardChangeListener
            }
        }
    }
}
