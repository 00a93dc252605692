/*
 * Lays its children out in a horizontal row and scrolls sideways, so a horizontal swipe reveals
 * the children that lie past the right edge. onMeasure sizes the layout to its widest child, and
 * onLayout places the children left to right and records where the row ends. The closed state is
 * scrollX 0, and the open state is scrollX contentRight minus the cached width. Touch handling
 * records the down point in dispatchTouchEvent, takes over horizontal moves in
 * onInterceptTouchEvent, drags in onTouchEvent, and settles through a Scroller animation that
 * computeScroll drives. setOpened is the only place that assigns the open state and reports it to
 * the listener.
 */
package com.qihoo.mall.uikit.widget.slide

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller

class SlideLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Margin-aware params that let onMeasure and onLayout read each child's margins; the casts
     * there expect each child's params to be of this type, and the generateLayoutParams overrides
     * produce it.
     */
    class LayoutParams : MarginLayoutParams {
        constructor(width: Int, height: Int) : super(width, height)
        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    /**
     * shouldIgnoreTouch is asked on every ACTION_DOWN, and onStateChanged fires only when the open
     * state actually flips.
     */
    interface OnStateChangeListener {
        fun onStateChanged(slideLayout: SlideLayout, isOpen: Boolean)
        fun shouldIgnoreTouch(slideLayout: SlideLayout): Boolean
    }

    /**
     * Copies of the final measured size, written at the end of onMeasure; inside this class these
     * names refer to these fields rather than to View's getters.
     */
    private var measuredHeight: Int = 0
    private var measuredWidth: Int = 0
    private var scroller: Scroller? = null
    private var contentLeft: Int = 0
    /**
     * Right edge of the last visible child in layout coordinates, the far end of the scroll range.
     */
    private var contentRight: Int = 0
    private var touchSlop: Int = 0 // 判定为拖动的阈值
    private var slideSlop: Int = 0 // 开关的临界值
    private var slideDuration: Int = 0 // 默认开关的动画时间

    /**
     * Raw screen coordinates of the gesture start; during a drag downX is reset whenever the
     * scroll hits a bound, so the release test measures from that point. lastX holds the previous
     * move position for per-event deltas.
     */
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var lastX: Float = 0.toFloat()
    private var isDraging: Boolean = false

    private var isOpen: Boolean = false
    private var isSlideEnable: Boolean = false

    private var listener: OnStateChangeListener? = null

    /**
     * Attributes are read first, and init creates the Scroller that smoothScrollTo and
     * computeScroll dereference with !!.
     */
    init {
        initAttrs(context, attrs)
       init(context)
    }

    /**
     * Starts an animation from the current scrollX to destX over duration ms with vertical scroll
     * held at 0; invalidate leads to a redraw whose computeScroll steps the scroll.
     */
    private fun smoothScrollTo(destX: Int, duration:Int) {
        val startX = scrollX
        val dx = destX - startX
        scroller!!.startScroll(scrollX, 0, dx, 0, duration)
        invalidate()
    }

    private fun init(context: Context) {
        scroller = Scroller(context)
        val configuration = ViewConfiguration.get(getContext())
        touchSlop = configuration.scaledTouchSlop
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.SlideLayout)
        // The default threshold is 45dp converted to pixels for this display, e.g. 90 px at
        // density 2; the default duration is 250 ms, and sliding is on unless the attribute turns
        // it off.
        slideSlop = ta.getDimension(R.styleable.SlideLayout_slideSlop, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, resources.getDisplayMetrics())).toInt()
        slideDuration = ta.getInteger(R.styleable.SlideLayout_slideDuration, 250)
        isSlideEnable = ta.getBoolean(R.styleable.SlideLayout_slideEnable, true)
        ta.recycle()
    }

    /**
     * The listener is called before isOpen is updated, and only on a real change. The scroll still
     * runs on every call, so passing the current state re-settles the view, which the release path
     * uses after a short drag.
     */
    private fun setOpened(isOpen: Boolean, isSmooth: Boolean) {
        if(this.isOpen != isOpen) {
            listener?.onStateChanged(this, isOpen)
        }
        this.isOpen = isOpen
        if (isOpen)
            if (isSmooth) smoothScrollTo(contentRight - measuredWidth, slideDuration) else scrollTo(contentRight - measuredWidth, 0)
        else
            if (isSmooth) smoothScrollTo(0, slideDuration) else scrollTo(0, 0)
    }

    fun close() {
        setOpened(false, true)
    }

    /**
     * Called while drawing; as long as the Scroller is running it applies the current position and
     * invalidates again, giving one step per frame until the animation ends.
     */
    override fun computeScroll() {
        if (scroller!!.computeScrollOffset()) {
            scrollTo(scroller!!.currX, scroller!!.currY)
            invalidate()
        }
    }

    /**
     * A listener that ignores touch makes the down return false, so the rest of the gesture is not
     * delivered here. Otherwise the start point is recorded and true is returned even if no child
     * took the down, so later moves still reach this layout. Raw coordinates stay fixed while this
     * view's own scrollX changes.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                if (listener?.shouldIgnoreTouch(this) == true) return false
                downX = ev.rawX
                lastX = downX
                downY = ev.rawY
                super.dispatchTouchEvent(ev)
                true
            }
            else -> super.dispatchTouchEvent(ev)
        }
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return LayoutParams(getContext(), attrs)
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return LayoutParams(lp)
    }

    /**
     * Takes the gesture from the children once the finger has moved horizontally more than
     * touchSlop and more than vertically, e.g. 20 px right and 5 px down with a slop of 16 px;
     * mostly vertical moves stay with the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                val x = ev.rawX
                val y = ev.rawY
                val xDiff = x - downX
                val yDiff = y - downY
                if (Math.abs(xDiff) > touchSlop && (Math.abs(xDiff) > Math.abs(yDiff)))
                    return true
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        if (childCount <= 0) return
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        // Each child's left edge adds paddingLeft and its leftMargin to the previous child's right
        // plus its rightMargin and paddingRight. With zero padding and margins, widths 300 and 100
        // give 0..300 and 300..400, so in a 300 px wide layout contentRight is 400 and the open
        // scrollX is 100.
        var nextLeft = 0
        for (i in 0..(childCount - 1)) {
            val child = getChildAt(i)
            // GONE children take no space in the row.
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            val childLeft = paddingLeft + lp.leftMargin + nextLeft
            // Children are placed from the top only; the bottom margin and any spare height are
            // not used.
            val childTop = paddingTop + lp.topMargin
            val childBottom = childHeight + childTop
            val childRight = childLeft + childWidth
            child.layout(childLeft, childTop, childRight, childBottom)
            nextLeft = childRight + lp.rightMargin + paddingRight
        }
        // Both bounds come from the first and last visible child. They set the scroll range used
        // by setOpened and by dragging.
        val visibleChildren = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
        contentLeft = visibleChildren.firstOrNull()?.left ?: 0
        contentRight = visibleChildren.lastOrNull()?.right ?: 0
    }

    /**
     * Each child is measured against the layout's own specs and may be as wide as the layout; the
     * size is the largest child plus margins, not the sum, so later children extend past the right
     * edge and are reached by scrolling.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = childCount

        // Optimization:  count the number of match_parent children.
        //  If there are more than one, we will have to
        //  measure twice.
        val measureMatchParentChildren = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY || View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY

        // Cleared on each pass so children collected by an earlier measure are not remeasured.
        matchParentChildren.clear()

        var maxHeight = 0
        var maxWidth = 0
        var childState = 0

        for (i in 0 until count) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as LayoutParams
            maxWidth = Math.max(maxWidth, child.measuredWidth + lp.leftMargin + lp.rightMargin)
            maxHeight = Math.max(maxHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Collects the children's too-small flags; the height part is shifted below, as
                // resolveSizeAndState expects.
                childState = View.combineMeasuredStates(childState, child.measuredState)
            }
            if (measureMatchParentChildren) {
                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    matchParentChildren.add(child)
                }
            }
        }

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, suggestedMinimumHeight)
        maxWidth = Math.max(maxWidth, suggestedMinimumWidth)

        // Check against our foreground's minimum height and width
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val drawable = foreground
            if (drawable != null) {
                maxHeight = Math.max(maxHeight, drawable.minimumHeight)
                maxWidth = Math.max(maxWidth, drawable.minimumWidth)
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setMeasuredDimension(View.resolveSizeAndState(maxWidth, widthMeasureSpec, childState), View.resolveSizeAndState(maxHeight, heightMeasureSpec, childState shl View.MEASURED_HEIGHT_STATE_SHIFT))
        }else{
            setMeasuredDimension(measuredWidth, measuredHeight)
        }
        val matchParentCount = matchParentChildren.size
        // With two or more match_parent children, each is remeasured with an exact size equal to
        // the layout's final size minus its margins, since its first measure used a non-exact
        // spec.
        if (matchParentCount > 1) {
            for (i in 0 until matchParentCount) {
                val child = matchParentChildren[i]
                val lp = child.layoutParams as MarginLayoutParams

                val childWidthMeasureSpec: Int
                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    val width = Math.max(0, getMeasuredWidth() - lp.leftMargin - lp.rightMargin)
                    childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                } else {
                    childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width)
                }

                val childHeightMeasureSpec: Int
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    val height = Math.max(0, getMeasuredHeight() - lp.topMargin - lp.bottomMargin)
                    childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                } else {
                    childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height)
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }

        // Cached for setOpened and onTouchEvent, which subtract this width from contentRight to
        // get the open scroll offset.
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
    }

    private val matchParentChildren = ArrayList<View>(1)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When sliding is disabled, events get the default View handling and no drag starts.
        if (!isSlideEnable)
            return super.onTouchEvent(event)
        val x = event.rawX
        val y = event.rawY
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // This is the same test as in onInterceptTouchEvent; once a drag starts, parents
                // are told not to intercept, so a scrolling parent cannot take the gesture
                // mid-drag.
                if (!isDraging && Math.abs(x - downX) > touchSlop && (Math.abs(x - downX) > Math.abs(y - downY))) {
                    requestDisallowInterceptTouchEvent(true)
                    isDraging = true
                }
                if (isDraging) {
                    // A finger moving left gives a positive offset, which raises scrollX and
                    // reveals content on the right, e.g. lastX 200 and x 190 give 10.
                    val offsetX = (lastX - x).toInt()
                    lastX = x
                    // Moves past either bound snap to that end with no animation, e.g. scrollX 95
                    // plus 10 beyond a maximum of 100 opens at exactly 100, and downX restarts
                    // from there.
                    if (scrollX + offsetX < 0) {
                        setOpened(false, false)
                    } else if (scrollX + offsetX > contentRight - measuredWidth) {
                        setOpened(true, false)
                    } else {
                        scrollBy(offsetX, 0)
                        return true
                    }
                    downX = x
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDraging) {
                    // Release decides by total travel against slideSlop, e.g. with 90 px a move
                    // from 500 to 400 (-100) opens, a move to 600 closes, and anything between
                    // re-settles the current state.
                    if (x - downX < -slideSlop) {
                        setOpened(true, true)
                    } else if (x - downX > slideSlop) {
                        setOpened(false, true)
                    } else {
                        setOpened(isOpen, true)
                    }
                    isDraging = false
                    return true
                } else {
                    return super.onTouchEvent(event)
                }
            }
            else -> return super.onTouchEvent(event)
        }
        // Reached by a move that has not become a drag.
        return super.onTouchEvent(event)
    }

    /**
     * A null argument throws NullPointerException through !!.
     */
    fun setEnable(enable: Boolean?) {
        this.isSlideEnable = enable!!
    }
    /**
     * Only one listener is held; each call replaces the previous one.
     */
    fun setOnStateChangeListener(listener: OnStateChangeListener) {
        this.listener = listener
    }
}
