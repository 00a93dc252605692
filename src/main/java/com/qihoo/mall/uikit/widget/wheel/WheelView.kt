/*
 * Vertical picker built on ScrollView. rebuild turns each adapter item into a single-line TextView
 * inside a vertical LinearLayout, pads it with offset blank rows above and below, and sizes the
 * view to show 2 * offset + 1 rows. While scrolling, highlightItem styles the row nearest the
 * middle. After a finger lifts, scrollCheckTask polls until scrolling stops, snaps to the nearest
 * row and reports it through listener. All rows share itemHeight, the tallest measured row.
 */
package com.qihoo.mall.uikit.widget.wheel

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.qihoo.frame.utils.log.Logger2
import com.qihoo.frame.utils.util.spToPx
import com.qihoo.frame.utils.util.toPx

class WheelView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                   defStyleAttr: Int = 0,
                   defStyleRes: Int = 0
) : ScrollView(context, attrs, defStyleAttr, defStyleRes) {

    private val container = LinearLayout(context)

    /**
     * Blank rows at each end, which let the first and last items reach the middle row.
     */
    private val offset = 2

    /**
     * Last scrollY sampled by the scroll check; it is compared with the current offset to detect
     * that scrolling stopped.
     */
    private var scrollPosition = 0

    private var itemHeight = 0

    /**
     * Child index in container with the blank rows counted; the item index is this value minus
     * offset.
     */
    private var selectedPosition = -1

    private var selectedView: TextView? = null

    var selectedIndex: Int
        get() = selectedPosition - offset
        set(index) {
            // Scroll offset index * itemHeight puts item index in the middle row, because offset
            // blank rows sit above it.
            selectedPosition = offset + index
            // Posted to the UI thread, so the scroll, highlight and callback run after the current
            // work, such as a rebuild, finishes.
            post {
                smoothScrollTo(0, index * itemHeight)
                highlightItem(index * itemHeight)
                listener?.onItemSelected(selectedIndex, adapter?.getItem(selectedIndex))
            }
        }
    private var textPadding = 10f

    private var textSize = 20f

    private var textColor: Int = Color.BLACK

    private var selectedTextColor: Int = Color.BLACK

    private var selectedTextSize = 22f

    var adapter: WheelAdapter<T>? = null

        set(value) {
            value?.wheelView = this
            field = value
            // Setting null clears all rows.
            rebuild()
        }

    var listener: ItemSelectedListener<T>? = null

    init {
        container.layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT)
        container.orientation = LinearLayout.VERTICAL
        addView(container)
        // Attributes missing from XML keep the defaults above; the typed array is recycled once it
        // has been read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.WheelView, defStyleAttr, 0)
        textPadding = a.getDimension(R.styleable.WheelView_textPadding, textPadding)
        textSize = a.getDimension(R.styleable.WheelView_textSize, textSize)
        selectedTextSize = a.getDimension(R.styleable.WheelView_selectedTextSize, selectedTextSize)
        textColor = a.getColor(R.styleable.WheelView_textColor, textColor)
        selectedTextColor = a.getColor(R.styleable.WheelView_selectedTextColor, selectedTextColor)
        a.recycle()
    }

    private fun measureHeight(view: View): Int {
        // An unconstrained width and a very large height limit let the TextView report its natural
        // single-line height.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
        return view.measuredHeight
    }

    private fun createItemView(text: String): View {
        val textView = TextView(context)
        textView.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT)
        textView.isSingleLine = true
        textView.gravity = Gravity.CENTER
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.spToPx())
        textView.setTextColor(textColor)
        val padding = textPadding.toPx().toInt()
        textView.setPadding(padding, padding, padding, padding)
        val height = measureHeight(textView)
        // itemHeight only grows, so every row uses the tallest height measured so far, including
        // heights from earlier rebuilds.
        if (height > itemHeight) {
            itemHeight = height
        }
        return textView
    }

    private fun highlightItem(position: Int) {
        var index = 0
        // Rounds the scroll offset to the nearest row. With itemHeight 40, y = 130 gives remainder
        // 10 and child 5 (item 3); y = 150 gives remainder 30 and child 6 (item 4).
        val divided = position / itemHeight
        val remainder = position % itemHeight
        if (remainder == 0 || remainder <= itemHeight / 2) {
            index = offset + divided
        } else {
            index += offset + divided + 1
        }
        Logger2.debug("position = $index")
        Logger2.debug("divided = $divided")
        Logger2.debug("remainder = $remainder")
        // Restores the previously highlighted row to its normal size and color before the new row
        // is styled.
        if (selectedView != null) {
            selectedView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toPx())
        }
        if (selectedView != null) {
            selectedView?.setTextColor(textColor)
        }
        // getChildAt yields null for an index outside the rows, and in that case nothing is
        // highlighted.
        val textView = container.getChildAt(index) as TextView?
        textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize.toPx())
        textView?.setTextColor(selectedTextColor)
        selectedView = textView
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        highlightItem(t)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only a finger lift starts the stop check; any fling that follows is handled by the
        // polling.
        if (event?.action == MotionEvent.ACTION_UP) {
            scheduleScrollCheck()
        }
        return super.onTouchEvent(event)
    }

    // 滚动停止后对齐到最近的条目并通知选中
    private val scrollCheckTask = object : Runnable {
        override fun run() {
            val y = scrollY
            // Two equal samples taken 50 ms apart mean scrolling has stopped; otherwise the new
            // offset is recorded and the check runs again.
            if (scrollPosition - y == 0) {
                val remainder = scrollPosition % itemHeight
                val divided = scrollPosition / itemHeight
                if (remainder == 0) {
                    selectedPosition = divided + offset
                    listener?.onItemSelected(selectedIndex, adapter?.getItem(selectedIndex))
                } else {
                    // Uses the same rounding as highlightItem: with itemHeight 40, a stop at 130
                    // snaps to 120 (item 3), and a stop at 150 snaps to 160 (item 4).
                    if (remainder > itemHeight / 2) {
                        post {
                            smoothScrollTo(0, scrollPosition - remainder + itemHeight)
                            selectedPosition = divided + offset + 1
                            listener?.onItemSelected(selectedIndex, adapter?.getItem(selectedIndex))
                        }
                    } else {
                        post {
                            smoothScrollTo(0, scrollPosition - remainder)
                            selectedPosition = divided + offset
                            listener?.onItemSelected(selectedIndex, adapter?.getItem(selectedIndex))
                        }
                    }
                }
            } else {
                scrollPosition = scrollY
                postDelayed(this, 50)
            }
        }
    }

    private fun scheduleScrollCheck() {
        scrollPosition = scrollY
        postDelayed(scrollCheckTask, 50)
    }

    fun rebuild() {
        container.removeAllViews()
        adapter?.let {
            repeat(it.getItemCount()) { index ->
                val item = it.getItem(index)
                container.addView(createItemView(item.toString()))
            }
            // Each pass inserts one blank at the top and one at the bottom, giving offset blanks
            // on each side.
            repeat(offset) {
                container.addView(createItemView(""), 0)
                container.addView(createItemView(""))
            }
            container.layoutParams.width = container.layoutParams.width
            // Shows exactly 2 * offset + 1 rows, five here, with the selected row in the middle.
            container.layoutParams.height = itemHeight * (2 * offset + 1)
            layoutParams.width = layoutParams.width
            layoutParams.height = itemHeight * (2 * offset + 1)
            // Resets the selection to the first item, which scrolls to the top and notifies
            // listener.
            selectedIndex = 0
        }
    }
}
